// Stand-in for Google Play Services (maps): a line on a map. It keeps its state; removal goes
// through the map it belongs to.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality here is object identity, since equals and hashCode are not overridden; the real
 * Polyline overrides both so that objects standing for the same line on the map compare equal.
 */
public final class Polyline {
    private final GoogleMap mMap;
    private final String mId;
    private List<LatLng> mPoints;
    private float mWidth;
    private int mColor;
    private float mZIndex;
    private boolean mVisible;
    private boolean mGeodesic;
    private boolean mClickable;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, String id, PolylineOptions o) {
        mMap = map;
        mId = id;
        mPoints = new ArrayList<>(o.getPoints());
        mWidth = o.getWidth();
        mColor = o.getColor();
        mZIndex = o.getZIndex();
        mVisible = o.isVisible();
        mGeodesic = o.isGeodesic();
        mClickable = o.isClickable();
    }

    public String getId() { return mId; }
    public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }
    public void setPoints(List<LatLng> points) { mPoints = new ArrayList<>(points); }
    public float getWidth() { return mWidth; }
    public void setWidth(float width) { mWidth = width; }
    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }
    public float getZIndex() { return mZIndex; }
    public void setZIndex(float zIndex) { mZIndex = zIndex; }
    public boolean isVisible() { return mVisible; }
    public void setVisible(boolean visible) { mVisible = visible; }
    public boolean isGeodesic() { return mGeodesic; }
    public void setGeodesic(boolean geodesic) { mGeodesic = geodesic; }
    public boolean isClickable() { return mClickable; }
    public void setClickable(boolean clickable) { mClickable = clickable; }

    public void remove() {
        mMap.removeMapObject(this);
    }
}
