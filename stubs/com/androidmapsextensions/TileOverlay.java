// Stand-in for TileOverlay of the app's fork of android-maps-extensions (not served):
// a tile overlay on the Play Services map; removing it also drops it from the map's list.
package com.androidmapsextensions;

public final class TileOverlay {
    private final GoogleMap map;
    private final com.google.android.gms.maps.model.TileOverlay real;

    TileOverlay(GoogleMap map, com.google.android.gms.maps.model.TileOverlay real) {
        this.map = map;
        this.real = real;
    }

    public void clearTileCache() {
        real.clearTileCache();
    }

    public void remove() {
        map.tileOverlays.remove(this);
        real.remove();
    }
}
