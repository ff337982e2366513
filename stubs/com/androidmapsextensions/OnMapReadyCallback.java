// Stand-in for OnMapReadyCallback of the app's fork of android-maps-extensions (not served):
// called with the extended map once the map view's Play Services map is ready.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
