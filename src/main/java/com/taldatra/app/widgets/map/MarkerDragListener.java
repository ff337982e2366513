/*
 * Handles drags of the position marker only. When a drag starts, the marker's window shows
 * "Calculating...". When it ends, any point-mileage task still stored on the map view is
 * cancelled, and a new one is started for the drop position and stored in its place. Drags of any
 * other marker, or drags after the map view has been collected, change nothing.
 */
package com.taldatra.app.widgets.map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

public final class MarkerDragListener implements GoogleMap.OnMarkerDragListener {
    private WeakReference<MyMapViewWithLoading> mMapViewRef;
    @Override
    public final void onMarkerDragStart(final Marker marker) {
        if (mMapViewRef.get() != null) {
            Marker posMarker = mMapViewRef.get().getPositionMarker();
            // The reference comparison picks out the marker created by MapLongClickListener.
            if (posMarker != null && marker == posMarker) {
                posMarker.setTitle("Calculating...");
                posMarker.showInfoWindow();
            }
        }
    }
    @Override
    public final void onMarkerDragEnd(final Marker marker) {
        if (mMapViewRef.get() != null) {
            Marker posMarker = mMapViewRef.get().getPositionMarker();
            if (posMarker != null && marker == posMarker) {
                // The earlier task is cancelled, with interruption allowed, before a new
                // calculation for the drop position is started.
                if (mMapViewRef.get().getCalculatePointMileageInfoTask() != null)
                    mMapViewRef.get().getCalculatePointMileageInfoTask().cancel(true);

                final CalculatePointMileageInfoTask calculateMileageInfo = new CalculatePointMileageInfoTask(mMapViewRef.get());
                // The new position is read from the dragged marker itself, so it is the final drop
                // point.
                calculateMileageInfo.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.MILEAGE_CALCULATOR, marker.getPosition());
                mMapViewRef.get().setCalculatePointMileageInfoTask(calculateMileageInfo);
            }
        }
    }
    MarkerDragListener(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
