// Stand-in for PolylineOptions of the app's fork of android-maps-extensions (not served):
// the app sets the Play Services options it holds.
package com.androidmapsextensions;

public final class PolylineOptions {
    public final com.google.android.gms.maps.model.PolylineOptions real = new com.google.android.gms.maps.model.PolylineOptions();
}
