/*
 * Tests the user page, fragment 12, which it opens through a sticky reload event, and its
 * share-with menu. The first test writes users, histories, crumbs and crumbs_map rows straight
 * into the provider's database. It then checks that the page shows the name and one check-in, and
 * that choosing "nobody" writes a sharing tag. The second test runs against a HampServer: it
 * creates the user there, shares with anyone, and feeds simulated GPS fixes. It checks that they
 * become one uploaded history of two crumbs, that deleting one syncs as a deletion, and that
 * sharing with nobody stops new crumbs. Waits poll with DetailPages.await or Device.until, because
 * provider writes, location handling and sync run off the test thread.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.host.Device;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;
import com.taldatra.hampserver.HampServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** My page (fragment 12) shows my name and my check-ins; the share-with menu saves whom I share my location with and turns check-ins on or off. */
@RunWith(RobolectricTestRunner.class)
public class DetailUserFragmentTest {
    /**
     * The user id used for the seeded users and histories rows and the "id" preference, so the
     * page treats this user as me.
     */
    private static final long ME = 5;


    @Test
    public void pageShowsNameAndCrumbsAndShareMenuSavesTheChoice() throws Exception {
        // Reaches the SQLite database behind the master content provider, so rows can be seeded
        // and read without going through the app's UI.
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 0, 'Alice')");
        db.execSQL("INSERT INTO histories (id, version, user_id, user_version) VALUES (50, 1, " + ME + ", 1)");
        // A check-in one hour old, linked to history 50 by the crumbs_map row below.
        db.execSQL("INSERT INTO crumbs (id, version, late6, lone6, tm) VALUES (60, 1, 47000000, -121000000, " + (System.currentTimeMillis() - 3600000) + ")");
        db.execSQL("INSERT INTO crumbs_map VALUES (50, 1, 0, 60, 1)");
        // The "id" preference is how the app knows which user is the one signed in.
        SP.getDef().edit().putLong("id", ME).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posted sticky, so the fragment still receives the event if it subscribes after this
        // post.
        EventBus.getDefault().postSticky(new EventDetailUserReloadUser(ME, "Alice", Optional.<Integer>absent(), Optional.<Integer>absent()));
        // The crumbs list fills in later than the view itself. The wait ends only when at least
        // one row is present.
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("12") != null
                && activity.getFragmentManager().findFragmentByTag("12").getView() != null
                && ((ViewGroup) activity.getFragmentManager().findFragmentByTag("12").getView().findViewById(R.id.detail_user_crumbs)).getChildCount() > 0);
        View page = activity.getFragmentManager().findFragmentByTag("12").getView();
        assertEquals("Alice", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.detail_user_crumbs)).getChildCount());

        page.findViewById(R.id.EditButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuShareWithNobody, 0);
        String sql = "SELECT v FROM tags WHERE target_id=" + ME + " AND k='sharing_location_onoff'";
        DetailPages.await(() -> {
            try (Cursor c = db.rawQuery(sql, null)) {
                return c.moveToFirst();
            }
        });
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            // The stored tag value is the numeric value of NOBODY, as text.
            assertEquals(String.valueOf(SharingLocationOnOff.NOBODY.mValue), c.getString(0));
        }
    }

    /**
     * Returns null while fragment 12 is not yet attached, so the polling conditions can call it
     * repeatedly.
     */
    private static View page(MainActivity activity) {
        return activity.getFragmentManager().findFragmentByTag("12") == null ? null : activity.getFragmentManager().findFragmentByTag("12").getView();
    }

    /** The share-with menu of my page, as tapped. */
    private static void shareWith(View page, int item) {
        page.findViewById(R.id.EditButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** A GPS fix on the LocationManager, as the device's GPS gives it. */
    private static void gpsFix(double lat, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-121.78); // beside the trail
        fix.setAccuracy(6f);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000); // the fixes' clock, for the request's minimum interval
        shadowOf(MyApplication.getInstance().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void sharingWritesCheckInsIntoOneHistoryThatSyncsAndOneIsDeleted() throws Exception {
        Application app = MyApplication.getInstance();
        HampServer server = DetailPages.hamp();
        try {
            SP.getDef().edit().putLong("SELECTED_TRAIL", DetailPages.TRAIL).commit();
            DetailPages.sync(); // the initial sync: the trail that gives the check-ins their mileage
            // A three-part token whose middle part is base64url JSON. It names the app's server
            // client id as audience, "ann" as subject, and an expiry 600 seconds ahead in epoch
            // seconds.
            String idToken = "h." + Base64.getUrlEncoder().encodeToString(("{\"aud\":\"" + app.getString(R.string.server_client_id)
                    + "\",\"sub\":\"ann\",\"exp\":" + (System.currentTimeMillis() / 1000 + 600) + "}").getBytes(StandardCharsets.UTF_8)) + ".s";
            User ann = new User();
            ann.displayname = "Ann";
            AuthenticationResult auth = HAMPAuthHelper.getInstance().getAuthClient().createUser(idToken, ann);
            long me = auth.response.user.id;
            // The local users row copies the server's user id and changeset id, so later syncs
            // match the same record.
            DetailPages.db().execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + me + ", 1, " + auth.response.user.changeset_id + ", 'Ann')");
            // With my id, the token, its expiry and a COMPLETE initial sync stored, the activity
            // starts as a synced, signed-in user.
            SP.getDef().edit().putLong("id", me).putString("authenticationToken", auth.authenticationToken).putLong("tokenExpiration", auth.expiration)
                    .putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            EventBus.getDefault().postSticky(new EventDetailUserReloadUser(me, "Ann", Optional.<Integer>absent(), Optional.<Integer>absent()));
            Device.until("my page and the GPS on", () -> page(activity) != null && ((TextView) page(activity).findViewById(R.id.name)).getText().length() > 0
                    && !shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

            shareWith(page(activity), R.id.menuShareWithAnyone);
            // The wait requires a version above 1 of my user row to exist and the highest dirty
            // flag among those versions to be 0, meaning the sharing choice has been uploaded.
            Device.until("the choice synced", () -> DetailPages.count("SELECT MAX(dirty) FROM users WHERE id=" + me + " AND version>1") == 0
                    && DetailPages.count("SELECT COUNT(*) FROM users WHERE id=" + me + " AND version>1") > 0); // before the fixes come
            // t0 is one hour back. The interval is 601000 ms, one second more than ten minutes, so
            // the second fix falls just past the sharing spacing.
            long t0 = System.currentTimeMillis() - 3600000, interval = 600000 + 1000; // the default sharing frequency, ten minutes
            gpsFix(46.82, t0);
            gpsFix(46.83, t0 + interval);
            // Negative history ids are the local proxy ids used before the server assigns real
            // ones.
            Device.until("two check-ins in a new history (proxy id)", () -> DetailPages.count("SELECT COUNT(*) FROM crumbs_map WHERE history_id<0") == 2);
            activity.onClickForceSync(null);
            // Polls the server's own store, not the local database, until my user record carries a
            // location history.
            Device.until("the check-ins uploaded", () -> ((User) server.store().record(Datatype.USER, me)).getUser_location_history_setSize() > 0);
            Set<UserLocationHistory> uploaded = ((User) server.store().record(Datatype.USER, me)).user_location_history_set;
            assertEquals(1, uploaded.size());
            assertEquals(2, uploaded.iterator().next().getCrumbsSize());

            // my page lists the uploaded check-ins with their trail mileage; I delete the newer one
            Device.until("the uploaded check-ins on my page", () -> {
                ViewGroup rows = (ViewGroup) page(activity).findViewById(R.id.detail_user_crumbs);
                // A positive id in the delete tag means the row now refers to a crumb with a
                // server-assigned id, not the proxy one.
                return rows.getChildCount() == 2 && (Long) rows.getChildAt(0).getTag(R.id.delete_hiker_post) > 0;
            });
            ViewGroup rows = (ViewGroup) page(activity).findViewById(R.id.detail_user_crumbs);
            for (int i = 0; i < 2; i++) {
                assertTrue(((TextView) rows.getChildAt(i)).getText().toString(), ((TextView) rows.getChildAt(i)).getText().toString().contains(" Trail mi "));
            }
            View newer = rows.getChildAt(0);
            long deleted = (Long) newer.getTag(R.id.delete_hiker_post);
            newer.performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuDelete, 0);
            // Reads the deleted flag of the crumb's newest version. It waits until that flag is
            // set.
            Device.until("the check-in deleted", () -> DetailPages.count("SELECT deleted FROM crumbs WHERE id=" + deleted + " ORDER BY version DESC") > 0);
            // Exactly one crumb is still alive at its latest version.
            assertEquals(1, DetailPages.count("SELECT COUNT(*) FROM crumbs c WHERE deleted=0 AND version=(SELECT MAX(version) FROM crumbs WHERE id=c.id)"));

            // the next sync uploads the deletion and does not bring the check-in back
            activity.onClickForceSync(null);
            // A clean version 2 of the deleted crumb means its deletion went up with the forced
            // sync.
            Device.until("the deletion synced", () -> DetailPages.count("SELECT COUNT(*) FROM crumbs WHERE id=" + deleted + " AND version=2 AND dirty=0") > 0);
            Device.settle();
            for (Crumb crumb : ((User) server.store().record(Datatype.USER, me)).user_location_history_set.iterator().next().crumbs) {
                // On the server, only the chosen crumb is marked deleted. The other remains live.
                assertEquals(crumb.id == deleted, crumb.deleted > 0);
            }
            assertEquals(1, ((ViewGroup) page(activity).findViewById(R.id.detail_user_crumbs)).getChildCount());

            // sharing with nobody: a fix an interval later writes no check-in
            shareWith(page(activity), R.id.menuShareWithNobody);
            // Two intervals after t0, this fix would be due for a check-in if sharing were still
            // on.
            gpsFix(46.84, t0 + 2 * interval);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only the looper named "MyLocationManager_Thread" is idled. That is the thread
                // where the fix is handled before the checks below.
                if ("MyLocationManager_Thread".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle(); // the fix handled
                }
            }
            // The fix is still recorded as my last location time, yet no crumb carries that time.
            assertEquals(t0 + 2 * interval, SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0));
            assertEquals(0, DetailPages.count("SELECT COUNT(*) FROM crumbs WHERE tm=" + (t0 + 2 * interval)));
        } finally {
            // Stopped in finally so the test server does not outlive a failed assertion.
            server.stop();
        }
    }
}
