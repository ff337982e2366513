package com.taldatra.app.adapters.detailviews;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test support for the detail page jobs: the app's database, its main screen, a signed-in user. */
public final class DetailPages {
    public static final long TRAIL = 3, ME = 77;

    private DetailPages() {
    }

    public static SQLiteDatabase db() {
        return ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
    }

    /** Runs the main looper until done, for up to 30 s (the app's tasks run on their own threads, slower on a busy machine). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static long count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** A point of the selected trail, version 1, already uploaded. */
    public static void insertPoint(long id, String name, String description) {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO points (id, version, changeset_id, owner_id, name, description, late6, lone6, eleme2) VALUES (?, 1, 1, 5, ?, ?, 47000000, -121000000, 50000)",
                new Object[] {id, name, description});
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (?, 1, 'w', 's:1')", new Object[] {id});
        db.execSQL("INSERT INTO selector_map VALUES (?, 1, ?)", new Object[] {id, TRAIL});
        db.execSQL("INSERT OR REPLACE INTO changesets (id, user_id, createtime, committime) VALUES (1, 5, 1000, 2000)");
        SP.getDef().edit().putLong("SELECTED_TRAIL", TRAIL).commit();
    }

    /** What a sign-in leaves (RegisterWithHAMPTask), after the initial sync. */
    public static void signIn() {
        SP.getDef().edit().putString("authenticationToken", "token").putLong("tokenExpiration", Long.MAX_VALUE)
                .putString("displayname", "Hiker").putString("gender", "").putLong("id", ME)
                .putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static GoogleMapFragment map(MainActivity activity) {
        return (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
    }

    /** The page the sheet shows once it has loaded the object of the id. */
    public static MyBottomSheetPageBase shownPage(GoogleMapFragment map, long id) throws InterruptedException {
        await(() -> map.mApi.getSelectedPage() != null && ((MyBottomSheetPageBase) map.mApi.getSelectedPage()).displayedId() == id
                && ((MyBottomSheetPageBase) map.mApi.getSelectedPage()).mBaseFullDetail != null);
        return (MyBottomSheetPageBase) map.mApi.getSelectedPage();
    }

    public static String title(MyBottomSheetPageBase page) {
        return page.mTitle.getText().toString();
    }
}
