/*
 * On every camera move, records the time, redraws the scale bar unless a finger is on the map, and
 * asks the map view to load polylines for the new view. Once the map view has been collected,
 * camera changes do nothing.
 */
package com.taldatra.app.widgets.map;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

public final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
	private WeakReference<MyMapViewWithLoading> mMapViewRef;

    private boolean nextCameraChangeIsManual = true;
    private long lastCameraChangeTime = 0;

    @Override
	public final void onCameraChange(final CameraPosition position) {
        if (mMapViewRef.get() != null){
            if (!nextCameraChangeIsManual) {
                nextCameraChangeIsManual = true;
            }
            lastCameraChangeTime = System.currentTimeMillis();
            // mMapIsTouched is set by TouchableExtendedMapView between ACTION_DOWN and ACTION_UP,
            // so the scale bar is not redrawn during a touch.
            if (mMapViewRef.get().getScaleBar() != null && !mMapViewRef.get().mMapIsTouched)
                mMapViewRef.get().getScaleBar().invalidate();
            // Polylines are reloaded on every camera change, including the ones forced during
            // multi-touch.
            mMapViewRef.get().loadPolylines();
        }
	}

    CameraChangeListener(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
