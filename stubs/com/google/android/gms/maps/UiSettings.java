// Stand-in for Google Play Services (maps): which of the map's controls and gestures are on.
package com.google.android.gms.maps;

/**
 * Flags are only stored; unlike a real map, nothing is hidden.
 */
public final class UiSettings {
    private boolean mZoomControlsEnabled = true;
    private boolean mCompassEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mMapToolbarEnabled = true;
    private boolean mScrollGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) { mZoomControlsEnabled = enabled; }
    public void setCompassEnabled(boolean enabled) { mCompassEnabled = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mMapToolbarEnabled = enabled; }

    /**
     * Gestures switch only together here; the real class has one setter each.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        mZoomGesturesEnabled = enabled;
        mTiltGesturesEnabled = enabled;
        mRotateGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() { return mZoomControlsEnabled; }
    public boolean isCompassEnabled() { return mCompassEnabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }
    public boolean isMapToolbarEnabled() { return mMapToolbarEnabled; }
    public boolean isScrollGesturesEnabled() { return mScrollGesturesEnabled; }
    public boolean isZoomGesturesEnabled() { return mZoomGesturesEnabled; }
    public boolean isTiltGesturesEnabled() { return mTiltGesturesEnabled; }
    public boolean isRotateGesturesEnabled() { return mRotateGesturesEnabled; }
}
