/*
 * Builds an offline map layer whose tiles sit in an SQLite tiles database under a temporary
 * storage root, marks a map maintenance as in progress in SP, and runs MaintenanceService on it.
 * One test sends the pause broadcast first and checks that the run leaves the tile in the database
 * and posts notification 3. It then fires that notification's first action and hands the resulting
 * start intent back to the same service, which writes the tile out as a file and removes the
 * database file. The other test blocks the tiles folder with a plain file and expects the ERROR
 * state. Both tests wait for the worker threads with joinMaintenanceRuns, because the work runs
 * off the main thread.
 */
package com.taldatra.app.services.maintenance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldatra.app.database.MySQLiteHelperTiles;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A paused map-database maintenance leaves the tiles where they are; its notification's Resume
 * starts it again, and it moves the layer's tiles from its tiles database to the file tree.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceServiceTest {

    /**
     * Each test gets a fresh folder as STORAGE_ROOT, so files from one test never reach the other.
     */
    @Rule
    public TemporaryFolder mRoot = new TemporaryFolder();

    /** An offline layer whose tiles database (its file name fn) holds one tile, the maintenance under way. */
    private static void layerWithATileInItsDatabase(Application app, String root, String fn) {
        // Registers StatFs numbers for the root with total, free and available blocks all equal,
        // so any space query on it sees the disk as empty.
        ShadowStatFs.registerStats(root, 1000000, 1000000, 1000000);
        final UrlPattern pattern = new UrlPattern(0, true, 16, true, fn, 255, 256,
                "http://127.0.0.1:8093/tiles/§z/§x/§y.png");
        final OfflineOverlayLayer overlay = new OfflineOverlayLayer(0, Collections.singleton(pattern));
        // Uses commit rather than apply, so the values are written before the service starts.
        SP.getDef().edit().putString("STORAGE_ROOT", root)
                .putInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.IN_PROGRESS)
                .putMapLayerList(Collections.<MapLayer>singletonList(new OfflineMapLayer(1, 0, 16, null, "Trail",
                        Collections.singleton(overlay), true)))
                .commit();
        new File(root, "maps").mkdirs();
        // The database lives at root/maps/fn, the same path the first test later expects to be
        // gone.
        final MySQLiteHelperTiles tiles = new MySQLiteHelperTiles(app, root + "/maps/" + fn);
        final ContentValues tile = new ContentValues();
        // The row goes in at zoom 12, column 1100, row 1500. The expected file path orders these
        // as zoom/row/column, which gives 12/1500/1100.
        tile.put("zoom_level", 12);
        tile.put("tile_column", 1100);
        tile.put("tile_row", 1500);
        tile.put("tile_data", new byte[] {1, 2, 3});
        tiles.getWritableDatabase().insert("tiles", null, tile);
        tiles.close();
    }

    @Test
    public void pausedWaitsAndResumedMovesTheTilesToFiles() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String root = mRoot.getRoot().getPath();
        layerWithATileInItsDatabase(app, root, "trail.mbtiles");
        // The tiles folder takes the database's file name plus "_tiles".
        final File tileFile = new File(root, "maps/trail.mbtiles_tiles/12/1500/1100");

        // The pause is broadcast and the looper idled before the service is built, so the first
        // run already starts out paused.
        app.sendBroadcast(new Intent("com.taldatra.app.MAINTENANCE_PAUSE"));
        shadowOf(Looper.getMainLooper()).idle();
        final ServiceController<MaintenanceService> service = Robolectric.buildService(MaintenanceService.class,
                new Intent().putExtra("type", 0)).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        joinMaintenanceRuns();
        // A notification with id 3 must exist while paused; its first action is the Resume used
        // below.
        final Notification paused = shadowOf(nm).getNotification(3);
        assertNotNull(paused);
        // While paused, the tile must still be in the database and not written as a file.
        assertFalse(tileFile.exists());

        paused.actions[0].actionIntent.send(); // Resume
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the action's PendingIntent only records a service start, so the test takes that
        // intent and checks that it targets MaintenanceService.
        final Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(MaintenanceService.class.getName(), resume.getComponent().getClassName());
        // The resume intent goes to the existing controller as startId 2, so the same service
        // instance runs again.
        service.withIntent(resume).startCommand(0, 2);
        joinMaintenanceRuns();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(tileFile.toPath()));
        // Once the tile is moved, the tiles database file itself is gone.
        assertFalse(new File(root, "maps/trail.mbtiles").exists());
    }

    /** A tile that can't be written (a plain file where the tiles' folder goes) ends the maintenance in an error. */
    @Test
    public void aTileThatCannotBeWrittenEndsTheMaintenanceInAnError() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String root = mRoot.getRoot().getPath();
        layerWithATileInItsDatabase(app, root, "ridge.mbtiles");
        // createNewFile returns true only when the path did not exist, so a plain file now really
        // stands where the folder goes.
        assertTrue(new File(root, "maps/ridge.mbtiles_tiles").createNewFile());

        Robolectric.buildService(MaintenanceService.class, new Intent().putExtra("type", 0)).create().startCommand(0, 1);
        joinMaintenanceRuns();

        // The -1 default makes a missing key fail the comparison.
        assertEquals(MapMaintenanceState.ERROR.mValue, SP.getDef().getInt("MAP_MAINTENANCE_STATE", -1));
    }

    /** Waits for the maintenance runs to end, up to 60 s each. */
    private static void joinMaintenanceRuns() throws InterruptedException {
        // Thread.getAllStackTraces lists only live threads. A run that has already ended is not
        // found, and with none running the method returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MaintenanceManager) {
                thread.join(60000);
                // A run still alive after 60 s fails the test instead of racing the assertions
                // that follow.
                assertFalse(thread.isAlive());
            }
        }
    }
}
