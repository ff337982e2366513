/*
 * Runs SyncService against the HAMP server from DetailPages.hamp(), with trail 3 selected and the
 * initial sync not started before each test. The first test checks that the initial sync completes
 * and fills the points and the towns view. The second signs a user up on the server, saves an
 * edited and a new point through SavePointTask, and syncs again to find the edit on the server.
 * The third edits a point through the main activity's detail page and checks that it is marked
 * dirty. Every sync goes through sync(), which takes the service start queued by
 * SyncUtils.TriggerRefresh and runs it until the service stops itself.
 */
package com.taldatra.app.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.asynctasks.SavePointTask;
import com.taldatra.app.asynctasks.SavePointTaskInput;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.User;
import com.taldatra.hampserver.HampServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The sync with the HAMP server stand-in: the initial sync of the picked trail, and the upload of edited and new points. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private HampServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = DetailPages.hamp();
        // Resetting INITIAL_SYNC_STATE to NOT_STARTED makes each test's first sync the initial
        // one.
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3L).putInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED).commit();
    }

    @After
    public void stopServer() {
        // Stops the server so it does not outlive the test.
        mServer.stop();
    }

    /** TriggerRefresh starts the sync service; returns when it has stopped. */
    private static void sync() throws InterruptedException {
        SyncUtils.TriggerRefresh();
        // TriggerRefresh only queues a service start, so the test builds SyncService from that
        // intent itself.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final SyncService service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 300 times, idling the main looper and sleeping 100 ms, about 30 s. On
        // timeout it returns without failing and leaves the checks to the caller.
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void initialSyncDownloadsThePickedTrail() throws Exception {
        sync();

        // The NOT_STARTED default makes a missing key fail the comparison.
        assertEquals(InitialSyncState.COMPLETE.mValue, SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
        assertEquals("Bear Creek Spring", new PointWrapper().read(102, Optional.<Long>absent(), false, false, ReadType.USER).name);
        // Reads the towns_and_children rows for trail 3 ordered by main mileage, so the first row
        // is the first town along the trail, and its children column is expected to read "101".
        try (Cursor towns = RuntimeEnvironment.getApplication().getContentResolver().query(MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawquery", "SELECT name, children FROM towns_and_children WHERE selector_id=3 ORDER BY mainmileagee5").build(),
                null, null, null, null)) {
            assertTrue(towns.moveToFirst());
            assertEquals("Alder Flat", towns.getString(0));
            assertEquals("101", towns.getString(1));
        }
    }

    @Test
    public void editedAndNewPointsAreUploaded() throws Exception {
        sync();
        // Builds a three-part token shaped like a JWT, "h.<payload>.s". Its Base64url payload
        // names the app's server client id as audience, "hiker" as subject, and an expiry 600 s
        // from now in epoch seconds. The first and last parts are literal.
        final String idToken = "h." + Base64.getUrlEncoder().encodeToString(("{\"aud\":\""
                + RuntimeEnvironment.getApplication().getString(R.string.server_client_id) + "\",\"sub\":\"hiker\",\"exp\":"
                + (System.currentTimeMillis() / 1000 + 600) + "}").getBytes(StandardCharsets.UTF_8)) + ".s";
        final User hiker = new User();
        hiker.displayname = "Hiker";
        // createUser returns the token, expiry and user id, which are then put in SP so that later
        // syncs upload as this user.
        final AuthenticationResult auth = HAMPAuthHelper.getInstance().getAuthClient().createUser(idToken, hiker);
        SP.getDef().edit().putString("authenticationToken", auth.authenticationToken).putLong("tokenExpiration", auth.expiration)
                .putLong("id", auth.response.user.id).commit();

        // Reads with both flags true, unlike the plain reads elsewhere in this class, because this
        // copy is edited and saved back.
        final Point edited = new PointWrapper().read(102, Optional.<Long>absent(), true, true, ReadType.USER);
        edited.name = "Bear Creek Spring (dry in August)";
        final Point added = new Point();
        added.name = "Lower Camp";
        added.description = "";
        for (Point p : new Point[]{edited, added}) { // as the edit page saves
            // get() waits for each save to finish, so both are stored before the next sync.
            new SavePointTask(new SavePointTaskInput(null, p, false)).executeOnThreadPool().get();
        }
        sync();

        assertEquals("Bear Creek Spring (dry in August)", ((Point) mServer.store().record(Datatype.POINT, 102)).name);
        // The local copy of point 102 is at version 2 after the upload.
        assertEquals(2, new PointWrapper().read(102, Optional.<Long>absent(), false, false, ReadType.USER).version);
        // SavePointTask is expected to have given the new point a negative id.
        assertTrue(added.id < 0);
        // After the sync, nothing is stored under that negative id any more.
        assertNull(new PointWrapper().read(added.id, Optional.<Long>absent(), false, false, ReadType.USER));
    }

    /** A served point, edited on its page, is saved for upload (its attribute tags pass the page's check). */
    @Test
    public void servedPointEditedOnItsPageIsSaved() throws Exception {
        sync();
        DetailPages.signIn();
        final MainActivity activity = DetailPages.start();
        // Runs the main-looper tasks due within the next 5 s, so the activity finishes starting
        // before the page opens.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        final MyBottomSheetPageBase page = DetailPages.open(DetailPages.map(activity), 102, DetailTypeEnum.POINT);
        activity.onClickActionEdit(null);
        ShadowLooper.idleMainLooper();
        DetailPages.typeTitle(page, "Bear Creek Spring (dry in August)");
        // Leaving the edit page with back is the step that saves the typed title.
        activity.onBackPressed();
        DetailPages.await(() -> DetailPages.count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1") > 0);
        // Exactly one dirty row must exist for point 102.
        assertEquals(1, DetailPages.count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1"));
    }
}
