// Stand-in for Polyline of the app's fork of android-maps-extensions (not served):
// a polyline drawn on the Play Services map, handing on to it.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Polyline {
    private final com.google.android.gms.maps.model.Polyline real;

    Polyline(com.google.android.gms.maps.model.Polyline real) {
        this.real = real;
    }

    public List<LatLng> getPoints() {
        return real.getPoints();
    }

    public void setPoints(List<LatLng> points) {
        real.setPoints(points);
    }

    public void remove() {
        real.remove();
    }
}
