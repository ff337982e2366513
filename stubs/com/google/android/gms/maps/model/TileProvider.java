// Stand-in for Google Play Services (maps): gives a tile overlay its tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Answered for a tile that does not exist (as opposed to null: not available now). */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
