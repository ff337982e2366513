/*
 * On a long press, removes the current position and track info markers, adds a new draggable,
 * unclustered position marker titled "Calculating..." at the pressed point, and opens its window.
 * It then starts a CalculatePointMileageInfoTask on the mileage-calculator thread group to replace
 * that title, and stores the task on the map view so MarkerDragListener can cancel it later.
 */
package com.taldatra.app.widgets.map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

final class MapLongClickListener implements GoogleMap.OnMapLongClickListener {
    private WeakReference<MyMapViewWithLoading> mMapViewRef;
    @Override
    public final void onMapLongClick(final LatLng position) {
        if (mMapViewRef.get() != null) {
            mMapViewRef.get().hidePosMarker();
            mMapViewRef.get().hideTrackInfoMarker();

            // Id -9999998 is the one InfoWindowAdapter checks to use the title-only window, and
            // the anchor (0.5, 1) puts the icon's bottom centre on the pressed point.
            mMapViewRef.get().setPositionMarker(mMapViewRef.get().getExtendedMap().addMarker(new MarkerOptions()
                    .optionalId(-9999998L)
                    .position(position)
                    .alpha(1.0f)
                    .visible(true)
                    .iconSize(32, 48)
                    .anchor(0.5f, 1f)
                    .clusterGroup(-1) // not clustered
                    .draggable(true)
                    .title("Calculating...")));
            // The placeholder window opens at once, and the task's onPostExecute later overwrites
            // the title and redraws it.
            mMapViewRef.get().getPositionMarker().showInfoWindow();

            final CalculatePointMileageInfoTask calculateMileageInfo = new CalculatePointMileageInfoTask(mMapViewRef.get());
            calculateMileageInfo.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.MILEAGE_CALCULATOR, position);
            // The task is stored after it has been started.
            mMapViewRef.get().setCalculatePointMileageInfoTask(calculateMileageInfo);
        }
    }
    MapLongClickListener(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
