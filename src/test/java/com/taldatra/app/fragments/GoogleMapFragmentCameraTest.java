/*
 * Moves the camera on one main screen, takes that screen through pause, stop and destroy, then
 * starts a new one and reads the camera position there.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map keeps its camera: the next start of the main screen opens the map where it was left. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentCameraTest {

    /**
     * Waits until the map view has its extended map, since it can be null before the map is ready,
     * then returns it.
     */
    private static GoogleMap mapOf(MainActivity activity) throws InterruptedException {
        GoogleMapFragment map = DetailPages.map(activity);
        DetailPages.await(() -> map.mMapView.getExtendedMap() != null);
        return map.mMapView.getExtendedMap();
    }

    @Test
    public void cameraLeftOnTheMapIsWhereTheNextStartOpensIt() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        mapOf(first.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.85, -121.75), 12));
        first.pause().stop().destroy();

        CameraPosition camera = mapOf(DetailPages.start()).getCameraPosition();
        assertEquals(46.85, camera.target.latitude, 1e-6);
        assertEquals(-121.75, camera.target.longitude, 1e-6);
        // Zoom is compared with no tolerance because 12 is exact as a float.
        assertEquals(12, camera.zoom, 0);
    }
}
