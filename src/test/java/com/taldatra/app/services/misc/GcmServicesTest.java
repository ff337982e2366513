/*
 * Feeds GCM pushes and instance-id token refreshes to the app's listener services under
 * Robolectric, and checks what those services start and store. A push whose selector_ids include
 * SELECTED_TRAIL must set GCM_DATA_AVAILABLE_TIME and start SyncService, and a push without it
 * must do neither. A refreshed token is expected as a private:registration_id tag on the signed-in
 * user's row, marked dirty. With no user signed in, the token is expected in the HAMP server's set
 * of non-logged-in registration ids. Service starts are read from the application's queue of
 * started services, so the test drains that queue before its first check.
 */
package com.taldatra.app.services.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;
import com.taldatra.hampserver.HampServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push about my trail asks for a sync; a refreshed token is kept and handed on (my user's tags, or the server when nobody is signed in). */
@RunWith(RobolectricTestRunner.class)
public class GcmServicesTest {
    /**
     * This user id is written both into the users table and into SP "id", which makes that row the
     * signed-in user.
     */
    private static final long ME = 5;

    /**
     * Runs up to 300 rounds, each advancing the main looper's clock by 50 ms and sleeping 10 ms
     * for background threads. On timeout it returns without failing, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static Intent nextService(Application app) {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Delivers a receive intent from "hamp" whose selector_ids are a comma-separated string.
     */
    private static void push(String selectorIds) {
        Robolectric.buildService(MyGcmListenerService.class, new Intent(GcmListenerService.ACTION_RECEIVE)
                .putExtra("from", "hamp").putExtra("selector_ids", selectorIds)).create().startCommand(0, 1);
    }

    /** The instance id says its token changed; returns the token the app then keeps. */
    private static String refreshToken(Application app) throws InterruptedException {
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)).create().startCommand(0, 1);
        // The listener service only queues GcmRegistrationService; the test then runs that service
        // itself with the queued intent.
        Intent registration = nextService(app);
        assertEquals(GcmRegistrationService.class.getName(), registration.getComponent().getClassName());
        GcmRegistrationService service = Robolectric.buildService(GcmRegistrationService.class, registration).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        // The empty default means a token that was never stored reads back as "".
        return SP.getDef().getString("registration_id", "");
    }

    @Test
    public void pushForMyTrailSyncsAndRefreshedTokensAreHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns, so this loop empties the starts
        // made while the app came up. Without it, the null check below could see one of them.
        while (nextService(app) != null) {
            // what the start itself started
        }
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();
        // Neither 5 nor 7 is the selected trail 3, so nothing may start. The later "9, 3" contains
        // 3 and does start a sync.
        push("5, 7");
        assertFalse(SP.getDef().contains("GCM_DATA_AVAILABLE_TIME"));
        assertNull(nextService(app));
        push("9, 3");
        assertTrue(SP.getDef().contains("GCM_DATA_AVAILABLE_TIME"));
        assertEquals(SyncService.class.getName(), nextService(app).getComponent().getClassName());

        // Writes straight through the provider's open helper, so the user row exists before the
        // token is handed on.
        SQLiteDatabase db = ((MasterProvider) app.getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER)
                .getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 7, 'Alice')");
        SP.getDef().edit().putLong("id", ME).commit();
        String token = refreshToken(app);
        // Joins the user to its tags on both id and version and orders by version descending, so
        // the first row is the tag of the newest version.
        try (Cursor c = db.rawQuery("SELECT t.v, u.dirty FROM users u JOIN tags t ON t.target_id=u.id AND t.target_version=u.version"
                + " WHERE u.id=" + ME + " AND t.k='private:registration_id' ORDER BY u.version DESC", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(token, c.getString(0));
            // dirty 1 marks the row as changed locally.
            assertEquals(1, c.getInt(1));
        }

        HampServer server = DetailPages.hamp();
        try {
            // With id -1 no user is signed in, so the token is expected on the server rather than
            // on a user row.
            SP.getDef().edit().putLong("id", -1).commit();
            // Clearing the instance-id preferences drops the cached token, so the refresh yields a
            // new one.
            app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit(); // a new token
            String newToken = refreshToken(app);
            assertTrue(server.store().nonLoggedInRegIds().contains(newToken));
        } finally {
            // The finally block stops the server even when an assertion fails, so it does not
            // outlive the test.
            server.stop();
        }
    }
}
