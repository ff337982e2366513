package com.taldatra.app.widgets.map;

final class MyMapViewWithLoadingClosure7 implements Runnable {
    final MyMapViewWithLoading mapView;

    @Override
    public final void run() {
        if (mapView.mTrackInfoMarker != null)
            mapView.mTrackInfoMarker.showInfoWindow();
    }

    MyMapViewWithLoadingClosure7(MyMapViewWithLoading mapView) {
        this.mapView = mapView;
    }
}
