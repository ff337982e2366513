// Stand-in for TileOverlayOptions of the app's fork of android-maps-extensions (not served):
// the app sets the Play Services options it holds.
package com.androidmapsextensions;

public final class TileOverlayOptions {
    public final com.google.android.gms.maps.model.TileOverlayOptions real = new com.google.android.gms.maps.model.TileOverlayOptions();
}
