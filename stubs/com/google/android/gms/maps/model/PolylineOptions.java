// Stand-in for Google Play Services (maps): what a polyline is made of, before it is added to a map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<>();
    private float mWidth = 10f;
    private int mColor = 0xff000000;
    private float mZIndex = 0f;
    private boolean mVisible = true;
    private boolean mGeodesic = false;
    private boolean mClickable = false;

    public PolylineOptions add(LatLng... points) {
        mPoints.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            mPoints.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    public List<LatLng> getPoints() { return mPoints; }
    public float getWidth() { return mWidth; }
    public int getColor() { return mColor; }
    public float getZIndex() { return mZIndex; }
    public boolean isVisible() { return mVisible; }
    public boolean isGeodesic() { return mGeodesic; }
    public boolean isClickable() { return mClickable; }
}
