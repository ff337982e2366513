/*
 * Runs under Robolectric on the main track fixture and opens the map detail page, waiting until
 * its extended map exists. A long press east of the track must give a position-marker title with
 * the offset and trail mileage once it stops reading "Calculating...". The camera then zooms to
 * the track and the test waits for polylines. A tap and a polyline click on the track must title
 * the track info marker with that point's mileage.
 */
package com.taldatra.app.widgets.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.mileagecalc.MileageCalculatorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trail mileage of a long-pressed spot of the map, and of a tapped track. */
@RunWith(RobolectricTestRunner.class)
public class MapMileageTest {

    @Test
    public void longPressAndTrackTapShowTheMileage() throws Exception {
        MileageCalculatorTest.mainTrack();
        MyMapViewWithLoading view = DetailPages.map(DetailPages.start()).mMapView;
        DetailPages.await(() -> view.getExtendedMap() != null);
        GoogleMap map = view.getExtendedMap().getReal();

        map.performMapLongClick(new LatLng(45.015, -119.99));
        DetailPages.await(() -> !"Calculating...".equals(view.getPositionMarker().getTitle()));
        assertEquals("(0.49 mi E of) Main mi 1.04", view.getPositionMarker().getTitle());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.01, -120), 13));
        DetailPages.await(() -> !map.getPolylines().isEmpty());
        Point tap = map.getProjection().toScreenLocation(new LatLng(45.005, -120));
        // A down and an up at the same screen point, 10 ms apart, form a tap on the view before
        // the polyline click is fired on the map itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tap.x, tap.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, tap.x, tap.y, 0));
        map.performPolylineClick(map.getPolylines().get(0));
        DetailPages.await(() -> view.getTrackInfoMarker() != null && view.getTrackInfoMarker().getSnippet() != null);
        assertEquals("Main mi 0.35", view.getTrackInfoMarker().getTitle());
    }
}
