/*
 * Runnable that opens the track info marker's window on the map view when run; it is a no-op while
 * that marker is null.
 */
package com.taldatra.app.widgets.map;

final class ShowTargetTrackInfoWindow implements Runnable {
    final MyMapViewWithLoading mapView;

    @Override
    public final void run() {
        if (mapView.mTrackInfoMarker != null)
            mapView.mTrackInfoMarker.showInfoWindow();
    }

    ShowTargetTrackInfoWindow(MyMapViewWithLoading mapView) {
        this.mapView = mapView;
    }
}
