// Stand-in for Google Play Services (maps): what a tile overlay is made of, before it is added.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider mTileProvider;
    private float mZIndex = 0f;
    private boolean mVisible = true;
    private boolean mFadeIn = true;
    private float mTransparency = 0f;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
        return this;
    }

    /**
     * Any value is kept in this stub, whereas Play Services throws IllegalArgumentException for a
     * transparency outside 0 to 1.
     */
    public TileOverlayOptions transparency(float transparency) {
        mTransparency = transparency;
        return this;
    }

    public TileProvider getTileProvider() { return mTileProvider; }
    public float getZIndex() { return mZIndex; }
    public boolean isVisible() { return mVisible; }
    public boolean getFadeIn() { return mFadeIn; }
    public float getTransparency() { return mTransparency; }
}
