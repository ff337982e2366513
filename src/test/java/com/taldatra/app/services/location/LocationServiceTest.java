/*
 * Drives LocationService under Robolectric with fine-location permission granted, and checks two
 * paths. A simulated GPS fix must end up in the default SP as the last "me" location, and a later
 * start command of type 0 must remove the GPS request and stop the service. Each test starts the
 * service through start, which also idles the main looper so that callbacks posted there run.
 * Fixes are handled off the main thread, so the first test polls SP for the latitude before it
 * reads the other fields.
 */
package com.taldatra.app.services.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.taldatra.app.util.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A GPS fix reaches MyLocationManager through LocationService and becomes "me" in SP. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = app.getSystemService(LocationManager.class);
    }

    /**
     * Type 2 is the value both tests use to get GPS updates requested. The first command has
     * startId 1, so a later command on the same controller uses a new startId.
     */
    private ServiceController<LocationService> start(int type) {
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent().putExtra("type", type)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle(); // Play Services connects
        return service;
    }

    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Altitude 1234.5 m is expected back as ELEME2 123450, that is, times 100. The time is
        // expected back unchanged.
        fix.setAltitude(1234.5);
        fix.setAccuracy(6f);
        fix.setTime(1500000000000L);
        return fix;
    }

    /** Fixes arrive on MyLocationManager's own thread: wait for SP to show the latitude. */
    private static boolean awaitLatE6(int latE6) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, and returns false on timeout so that
        // the caller's assertTrue fails instead of hanging. The default 0 can never equal the
        // awaited 47500000.
        for (int i = 0; i < 500; i++) {
            if (SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0) == latE6) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void gpsFixBecomesLastMeLocation() throws Exception {
        start(2);
        shadowOf(mLocationManager).simulateLocation(fix(47.5, -121.25));

        // 47.5 degrees times 1e6 is 47500000, and -121.25 degrees gives -121250000; these are the
        // E6 integers that SP holds.
        assertTrue(awaitLatE6(47500000));
        assertEquals(-121250000, SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0));
        assertEquals(123450, SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0));
        assertEquals(6f, SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0f), 0f);
        assertEquals(1500000000000L, SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0L));
    }

    @Test
    public void stopTurnsGpsOffAndStopsTheService() {
        ServiceController<LocationService> service = start(2);
        // Exactly one GPS request must exist before the stop, so the later isEmpty check shows a
        // removal and not a request that was never made.
        assertEquals(1, shadowOf(mLocationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The same controller delivers the stop command with startId 2, so the running instance
        // receives it.
        service.withIntent(new Intent().putExtra("type", 0)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle(); // updates removed: the callback disconnects

        assertTrue(shadowOf(mLocationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
