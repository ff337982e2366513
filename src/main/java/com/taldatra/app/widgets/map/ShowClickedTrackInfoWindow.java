/*
 * Runnable that, when run, opens the info window of the map view's track info marker, or does
 * nothing if there is none.
 */
package com.taldatra.app.widgets.map;

final class ShowClickedTrackInfoWindow implements Runnable {
    final MyMapViewWithLoading mapView;

    @Override
    public final void run() {
        if (mapView.mTrackInfoMarker != null)
            mapView.mTrackInfoMarker.showInfoWindow();
    }

    ShowClickedTrackInfoWindow(MyMapViewWithLoading mapView) {
        this.mapView = mapView;
    }
}
