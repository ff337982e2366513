/*
 * Tests the account card of the settings screen: logging out, renaming, signing in with Google and
 * changing the profile photo. Each test seeds preferences and, where needed, a users row in the
 * master database, starts MainActivity and opens fragment 8 with openSettings. openSettings also
 * drains the services started so far, so awaitSyncStart only sees later ones. Two tests run
 * against a local HAMP server from DetailPages.hamp, stopped in finally, and collect croutons to
 * see what the server refused. await returns silently when its rounds run out, so each wait is
 * followed by assertions that fail on their own.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.IdVersion;
import com.taldatra.hamp.type.User;
import com.taldatra.hampserver.HampServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The account part of the settings screen (fragment 8). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * User id of the local user in the tests that run without a server.
     */
    private static final long ME = 5;

    /**
     * Runs up to 300 rounds, each advancing the main looper by 50 ms and sleeping 10 ms for
     * background threads: at most 15 s of looper time and at least 3 s of real time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static SQLiteDatabase db() {
        // Writes go straight to the provider's open helper rather than through the resolver.
        return ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
    }

    private static View openSettings(MainActivity activity) throws InterruptedException {
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 8,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        await(() -> activity.getFragmentManager().findFragmentByTag("8") != null
                && activity.getFragmentManager().findFragmentByTag("8").getView() != null);
        // getNextStartedService removes what it returns, so this empty loop clears the starts made
        // while the activity and settings came up.
        while (shadowOf(MyApplication.getInstance()).getNextStartedService() != null) {
            // what the start itself started
        }
        return activity.getFragmentManager().findFragmentByTag("8").getView();
    }

    /** Waits for the work just asked for to end in SyncUtils.TriggerRefresh; returns the sync's start. */
    private static Intent awaitSyncStart() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled; starts of other services
        // polled along the way are used up and dropped.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null
                && SyncService.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    private static View button(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring
        // case. With no match, get(0) throws.
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void logoutForgetsTheUserAndShowsSignIn() throws Exception {
        // Signed-in state: a user id, a name, a token valid for one more hour, a photo blob and an
        // empty privilege map.
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").putString("authenticationToken", "t")
                .putLong("tokenExpiration", System.currentTimeMillis() + 3600000).putBlob("image", new byte[]{1, 2})
                .putString("me_privilege_type_map", "{\"selectors\":[],\"privilegesets\":[]}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);
        // The register section stays hidden while a user is signed in and comes back after logout.
        assertEquals(View.GONE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());

        button(page, "Log out").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout sets the id to -1 and the name to "Me", and removes both the photo and the
        // privilege map.
        assertEquals(-1L, SP.getDef().getLong("id", 0));
        assertEquals("Me", SP.getDef().getString("displayname", null));
        assertFalse(SP.getDef().contains("image"));
        assertFalse(SP.getDef().contains("me_privilege_type_map"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());
    }

    /** Types a name into the display-name dialog and presses Ok. */
    private static void rename(View page, String name) {
        // Clicking the name holder opens an AlertDialog whose view is the EditText; its positive
        // button carries out the rename.
        page.findViewById(R.id.fragment_settings_card_section_register_displayname_holder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newDisplaynameIsSavedDirtyForSync() throws Exception {
        SQLiteDatabase db = db();
        // Version 1 of the local user, in changeset 7.
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 7, 'Alice')");
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);

        rename(page, "Bob");
        // The stored display name changes once the rename is done, so it is what the test waits
        // on.
        await(() -> "Bob".equals(SP.getDef().getString("displayname", null)));
        // Ordered by version descending, so the first row is the newest: version 2, holding the
        // new name and marked dirty.
        try (Cursor c = db.rawQuery("SELECT displayname, dirty, version FROM users WHERE id=" + ME + " ORDER BY version DESC", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
        }
        assertEquals("Bob", ((TextView) page.findViewById(R.id.fragment_settings_card_section_register_displayname)).getText().toString());
    }

    /** Renaming myself keeps the reputation and badges I have earned. */
    @Test
    public void newDisplaynameKeepsMyReputationAndBadges() throws Exception {
        SQLiteDatabase db = db();
        // A reputation of 42 and a badges JSON on version 1, which the renamed version must carry
        // over.
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname, reputation, badges) VALUES (" + ME
                + ", 1, 7, 'Alice', 42, '{\"badges\":[4]}')");
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);

        rename(page, "Bob");
        await(() -> "Bob".equals(SP.getDef().getString("displayname", null)));
        try (Cursor c = db.rawQuery("SELECT displayname, reputation, badges FROM users WHERE id=" + ME + " ORDER BY version DESC", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
            assertEquals(42, c.getInt(1));
            assertEquals("{\"badges\":[4]}", c.getString(2));
        }
    }

    @Test
    public void emptyDisplaynameIsRefusedAtSyncAndStaysToFix() throws Exception {
        HampServer server = DetailPages.hamp();
        try {
            User ann = new User();
            ann.displayname = "Ann";
            // Creates a real account on the local server from a built id token; its id and
            // changeset seed the local users row.
            AuthenticationResult auth = HAMPAuthHelper.getInstance().getAuthClient().createUser(idToken("ann"), ann);
            long id = auth.response.user.id;
            SQLiteDatabase db = db();
            db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + id + ", 1, " + auth.response.user.changeset_id + ", 'Ann')");
            // The server's token and expiry, and an INITIAL_SYNC_STATE of COMPLETE, mark the app
            // as signed in and past its first sync.
            SP.getDef().edit().putLong("id", id).putString("displayname", "Ann").putString("authenticationToken", auth.authenticationToken)
                    .putLong("tokenExpiration", auth.expiration).putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
            Croutons croutons = new Croutons();
            EventBus.getDefault().register(croutons);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = openSettings(activity);
            // An empty name is saved locally and leads to a sync request.
            rename(page, "");
            // The SyncService is started by hand with the intent the app asked for, and the test
            // then waits until it stops itself.
            SyncService sync = Robolectric.buildService(SyncService.class, awaitSyncStart()).create().startCommand(0, 1).get();
            await(() -> shadowOf(sync).isStoppedBySelf());

            // The server's refusal reaches the user as a crouton carrying its error code, and the
            // server keeps the old name. The local row keeps the empty name and stays dirty, so it
            // can be fixed and sent again.
            assertTrue(croutons.texts.toString(), croutons.texts.contains("DATA_REQUIRED User.displayname"));
            assertEquals("Ann", ((User) server.store().record(Datatype.USER, id)).displayname);
            try (Cursor c = db.rawQuery("SELECT displayname, dirty FROM users WHERE id=" + id + " ORDER BY version DESC", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("", c.getString(0));
                assertEquals(1, c.getInt(1));
            }
        } finally {
            server.stop();
        }
    }

    /** The croutons the app posts. */
    public static class Croutons {
        /**
         * A CopyOnWriteArrayList, because events can be added from another thread while the test
         * thread reads the list.
         */
        final List<String> texts = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(EventCrouton crouton) {
            texts.add(crouton.mText);
        }
    }

    /** The id token Google hands back for the app's server client id. */
    private static String idToken(String account) {
        // Builds a three-part, dot-separated token. Its middle part is URL-safe base64 of JSON
        // claims: the app's server client id as audience, the account as subject, and an expiry
        // ten minutes ahead in seconds.
        return "h." + Base64.getUrlEncoder().encodeToString(("{\"aud\":\"" + MyApplication.getInstance().getString(R.string.server_client_id)
                + "\",\"sub\":\"" + account + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 600) + "}").getBytes(StandardCharsets.UTF_8)) + ".s";
    }

    /** Taps the sign-in button and answers the Google sign-in screen with the given account. */
    private static void signIn(MainActivity activity, View page, Intent account) throws InterruptedException {
        ViewGroup holder = (ViewGroup) page.findViewById(R.id.fragment_settings_card_section_register_button);
        // The holder's first child is the sign-in button that starts Google sign-in for a result.
        holder.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        // The given intent is returned as the sign-in screen's OK result, with its extras as the
        // account.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account);
    }

    @Test
    public void googleSignInCreatesMyAccountOnHamp() throws Exception {
        HampServer server = DetailPages.hamp();
        try {
            Croutons croutons = new Croutons();
            EventBus.getDefault().register(croutons);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = openSettings(activity);

            // an account with no name is refused by the server, and the app says so
            signIn(activity, page, new Intent().putExtra("email", "nameless@example.org").putExtra("idToken", idToken("nameless")));
            // With no display name, the server answers DATA_REQUIRED and the user stays logged
            // out.
            await(() -> !croutons.texts.isEmpty());
            assertEquals("DATA_REQUIRED User.displayname", croutons.texts.get(0));
            assertFalse(Utils.isUserLoggedIn());

            signIn(activity, page, new Intent().putExtra("email", "ann@example.org").putExtra("displayName", "Ann Hiker")
                    .putExtra("idToken", idToken("ann")));
            // Waits both for the register section to hide and for the local users row of the new
            // id to be readable.
            await(() -> page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility() == View.GONE
                    && new UserWrapper().read(SP.getDef().getLong("id", -1), Optional.<Long>absent(), false, false, ReadType.USER) != null);
            long id = SP.getDef().getLong("id", -1);
            assertEquals("Ann Hiker", SP.getDef().getString("displayname", null));
            assertEquals("Ann Hiker", ((User) server.store().record(Datatype.USER, id)).displayname);
            assertTrue(SP.getDef().getString("authenticationToken", "").length() > 0);
            assertTrue(SP.getDef().getLong("tokenExpiration", 0) > System.currentTimeMillis());
            assertEquals("Ann Hiker", new UserWrapper().read(id, Optional.<Long>absent(), false, false, ReadType.USER).displayname);
            assertEquals(View.GONE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pickedPhotoBecomesMyProfilePhoto() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 7, 'Alice')");
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").commit();
        // the device's gallery app and the system's chooser
        ShadowPackageManager pm = shadowOf(MyApplication.getInstance().getPackageManager());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        for (IntentFilter f : new IntentFilter[]{pick, choose}) {
            f.addCategory(Intent.CATEGORY_DEFAULT);
        }
        pm.addActivityIfNotPresent(gallery);
        pm.addIntentFilterForActivity(gallery, pick);
        pm.addActivityIfNotPresent(chooser);
        pm.addIntentFilterForActivity(chooser, choose);
        File picked = new File(MyApplication.getInstance().getCacheDir(), "summit.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 640 by 480 JPEG; the thumbnail stored under "image" is expected at 160 by 120, a
            // quarter of each side.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // my last GPS fix puts my marker on the map, which redraws it with my new photo
        SP.getDef().edit().putLong("LAST_ME_LOCATION_TIME", System.currentTimeMillis()).putInt("LAST_ME_LOCATION_LATE6", 47000000)
                .putInt("LAST_ME_LOCATION_LONE6", -121000000).putInt("LAST_ME_LOCATION_ELEME2", 50000).putFloat("LAST_ME_LOCATION_ACCURACY", 5f).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMapFragment map = (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
        // Waits until the marker for user ME has been added to the map before the photo is
        // changed.
        await(() -> map.mMapView.getAddedMarkers().containsKey(ME));
        View page = openSettings(activity);

        button(page, "Change photo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The photo change ends in a sync request; waiting for it means the new version and its
        // files are saved.
        awaitSyncStart();

        Bitmap thumb = BitmapFactory.decodeByteArray(SP.getDef().getBlob("image"), 0, SP.getDef().getBlob("image").length);
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // Joins user version 2 through resource_map to its resource that is not deleted, the new
        // photo.
        try (Cursor c = db.rawQuery("SELECT r.id, r.version FROM users u JOIN resource_map m ON m.target_id=u.id AND m.target_version=u.version"
                + " JOIN resources r ON r.id=m.resource_id AND r.version=m.resource_version WHERE u.id=" + ME + " AND u.version=2 AND r.deleted=0", null)) {
            assertTrue(c.moveToFirst());
            IdVersion resource = new IdVersion().setId(c.getLong(0)).setVersion(c.getLong(1));
            // For this resource, the file read with false has the thumbnail blob's size and the
            // one read with true has the picked file's size.
            assertEquals(SP.getDef().getBlob("image").length, ResourceWrapper.getFile(false, resource, "image/jpeg").length());
            assertEquals(picked.length(), ResourceWrapper.getFile(true, resource, "image/jpeg").length());
        }
    }
}
