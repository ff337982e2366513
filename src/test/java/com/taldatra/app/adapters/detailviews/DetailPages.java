package com.taldatra.app.adapters.detailviews;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatra.app.R;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.hamp.type.IdVersion;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hampserver.HampServer;
import com.wdullaer.materialdatetimepicker.date.MonthView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventCrouton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

/** Test support for the detail page jobs: the app's database, its main screen, a signed-in user. */
public final class DetailPages {
    /**
     * TRAIL is the selected trail that inserted points belong to; ME is the signed-in user's id.
     */
    public static final long TRAIL = 3, ME = 77;

    private DetailPages() {
    }

    /**
     * The provider's own database, so rows written here are the ones the app reads.
     */
    public static SQLiteDatabase db() {
        return ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
    }

    /** Runs the main looper until done, for up to 30 s (the app's tasks run on their own threads, slower on a busy machine). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 300);
    }

    private static void await(BooleanSupplier done, int rounds) throws InterruptedException {
        // Each round is 100 ms: 50 ms of looper time and 50 ms of real sleep, so other threads
        // progress too; 300 rounds make 30 s. A timeout returns without failing, so callers assert
        // afterwards.
        for (long end = System.currentTimeMillis() + rounds * 100L; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Starts the HAMP stand-in where the app's settings point it (hamp_server_port, server_client_id), its maps' tiles at tile_server_port. */
    public static HampServer hamp() throws IOException {
        MyApplication app = MyApplication.getInstance();
        // Ports come from the app's resources, so the server listens where the app connects.
        return HampServer.start(Integer.parseInt(app.getString(R.string.hamp_server_port)), app.getString(R.string.server_client_id),
                Integer.parseInt(app.getString(R.string.tile_server_port)));
    }

    /** Runs the sync the app asks for (SyncUtils.TriggerRefresh) until it stops. */
    public static void sync() throws InterruptedException {
        SyncService sync = Robolectric.buildService(SyncService.class,
                new Intent(MyApplication.getInstance(), SyncService.class).putExtra("type", 0)).create().startCommand(0, 1).get();
        // Done once the service stops itself; a sync that never stops returns after 30 s.
        await(() -> shadowOf(sync).isStoppedBySelf());
    }

    /** Lets the main looper run a while, as between two taps. */
    public static void settle() throws InterruptedException {
        // done is always false, so this runs all 10 rounds, about 1 s.
        await(() -> false, 10);
    }

    public static long count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            // An empty result counts as 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** A point of the selected trail, version 1, already uploaded. */
    public static void insertPoint(long id, String name, String description) {
        SQLiteDatabase db = db();
        // late6 47000000 and lone6 -121000000 are 47 and -121 degrees at six decimals, as the GPX
        // test's 45.01 becomes 45010000.
        db.execSQL("INSERT INTO points (id, version, changeset_id, owner_id, name, description, late6, lone6, eleme2) VALUES (?, 1, 1, 5, ?, ?, 47000000, -121000000, 50000)",
                new Object[] {id, name, description});
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (?, 1, 'w', 'p:1')", new Object[] {id});
        // Puts the point on the selected trail.
        db.execSQL("INSERT INTO selector_map VALUES (?, 1, ?)", new Object[] {id, TRAIL});
        // OR REPLACE lets several inserted points share changeset 1.
        db.execSQL("INSERT OR REPLACE INTO changesets (id, user_id, createtime, committime) VALUES (1, 5, 1000, 2000)");
        SP.getDef().edit().putLong("SELECTED_TRAIL", TRAIL).commit();
    }

    /** My photo (a JPEG, upright) on version 1 of the point, already uploaded. */
    public static void insertPhoto(long pointId, long id) throws IOException {
        db().execSQL("INSERT INTO resources (id, version, changeset_id, owner_id, mime, width_px, height_px, sizebytes, data_version) VALUES (?, 1, 1, ?, 'image/jpeg', 400, 300, 1000, 1)", new Object[] {id, ME});
        db().execSQL("INSERT INTO resource_map (target_id, target_version, resource_id, resource_version) VALUES (?, 1, ?, 1)", new Object[] {pointId, id});
        db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (?, 1, 'exif:orientation', '1')", new Object[] {id});
        // Writes both the full file and the other one, so either can be read for the photo.
        for (boolean full : new boolean[] {true, false}) {
            try (FileOutputStream out = new FileOutputStream(ResourceWrapper.getFile(full, new IdVersion().setId(id).setVersion(1), "image/jpeg"))) {
                // A blank 400x300 image, matching the width_px and height_px stored above.
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** What a sign-in leaves (RegisterWithHAMPTask), after the initial sync. */
    public static void signIn(PrivilegeType... privileges) {
        Map<Long, Set<PrivilegeType>> onTrail = new HashMap<>();
        onTrail.put(TRAIL, new HashSet<>(Arrays.asList(privileges)));
        // A token that never expires and INITIAL_SYNC_STATE COMPLETE leave the app signed in, with
        // no sign-in or initial sync to run.
        SP.getDef().edit().putPrivilegeTypeMap(onTrail).putString("authenticationToken", "token").putLong("tokenExpiration", Long.MAX_VALUE)
                .putString("displayname", "Hiker").putString("gender", "").putLong("id", ME)
                .putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
        // A users row for ME, so the signed-in user has data of their own.
        db().execSQL("INSERT INTO users (id, version, changeset_id, displayname, gender) VALUES (?, 1, 1, 'Hiker', '')", new Object[] {ME});
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static GoogleMapFragment map(MainActivity activity) {
        return (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
    }

    /** The page the sheet shows once it has loaded the object of the id. */
    public static MyBottomSheetPageBase shownPage(GoogleMapFragment map, long id) throws InterruptedException {
        // Requires both this id and the loaded detail, so a page still showing an earlier object
        // does not count.
        await(() -> map.mApi.getSelectedPage() != null && ((MyBottomSheetPageBase) map.mApi.getSelectedPage()).displayedId() == id
                && ((MyBottomSheetPageBase) map.mApi.getSelectedPage()).mBaseFullDetail != null);
        return (MyBottomSheetPageBase) map.mApi.getSelectedPage();
    }

    /** Opens the object's page on the sheet, as a tap on its marker does, and waits for it. */
    public static MyBottomSheetPageBase open(GoogleMapFragment map, long id, DetailTypeEnum type) throws InterruptedException {
        map.mApi.requestScreenTransition(ScreenTransition.builder().whichFragment(0).detailType(Optional.of(type))
                .object_id(id).bottomSheetState(Optional.of(3)).build());
        return shownPage(map, id);
    }

    /** Opens the photo full screen, as a tap on it in the page's photo strip does, and waits for it. */
    public static DetailPhotoFragment openPhoto(MainActivity activity, long id) throws InterruptedException {
        // Fragment 13 with the photo's id in the first Optional.
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 13, Optional.of(id), Optional.<Long>absent(), Optional.of(0)));
        // Waits until the pager has its adapter and shows this resource.
        await(() -> activity.getActiveFragment() instanceof DetailPhotoFragment && ((DetailPhotoFragment) activity.getActiveFragment()).mCustomViewPager != null
                && ((DetailPhotoFragment) activity.getActiveFragment()).mCustomViewPager.getAdapter() != null && ((DetailPhotoFragment) activity.getActiveFragment()).getResourceId() == id);
        return (DetailPhotoFragment) activity.getActiveFragment();
    }

    /** On the open date picker, taps the day in the month it shows, then OK. */
    public static void pickDay(MainActivity activity, int day) throws InterruptedException {
        await(() -> activity.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        // Lets the picker lay out, so its month view has a size for the hit test.
        settle();
        View window = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog().getWindow().getDecorView();
        MonthView month = shownMonth(window);
        // Scans in 4-pixel steps for a point that maps to the day; the first hit is tapped.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day) {
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    window.findViewById(R.id.mdtp_ok).performClick();
                    settle();
                    return;
                }
            }
        }
        // Reached when the month view has no size or lacks the day.
        throw new AssertionError("no day " + day + " on the picker");
    }

    private static MonthView shownMonth(View v) {
        // Matches only the view of the current month, so views of other months are skipped.
        if (v instanceof MonthView && ((MonthView) v).getMonth() == Calendar.getInstance().get(Calendar.MONTH)) {
            return (MonthView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MonthView found = shownMonth(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The messages the app shows from now on. */
    public static List<String> croutons() {
        // Registered and never unregistered, so it keeps collecting for the rest of the run.
        Croutons croutons = new Croutons();
        EventBus.getDefault().register(croutons);
        return croutons.mTexts;
    }

    public static final class Croutons {
        final List<String> mTexts = new ArrayList<>();

        @Subscribe
        public void onEvent(EventCrouton ev) {
            mTexts.add(ev.mText);
        }
    }

    public static String title(MyBottomSheetPageBase page) {
        return page.mTitle.getText().toString();
    }

    /** The value field of the page's i-th preset row. */
    public static EditText presetValue(MyBottomSheetPageBase page, int i) {
        return (EditText) page.mPresetView.mContainerView.getChildAt(i).findViewById(R.id.textInputView);
    }

    /** Types into the page's title, as the user does while editing. */
    public static void typeTitle(MyBottomSheetPageBase page, String text) {
        // setText stands in for typing; no key events are sent.
        page.mTitle.setText(text);
    }

    /** Types into the page's description editor. */
    public static void typeDescription(MyBottomSheetPageBase page, String text) {
        page.mRTEditText.setText(text);
    }
}
