// Stand-in for Google Play Services (maps): a marker on a map. It keeps its state; its info
// window and removal go through the map it belongs to.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Two Marker objects are equal here only if they are the same object, since equals and hashCode
 * are not overridden; the real Marker overrides both so that objects standing for the same marker
 * on the map compare equal.
 */
public final class Marker {
    private final GoogleMap mMap;
    private final String mId;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private float mInfoWindowAnchorU;
    private float mInfoWindowAnchorV;
    private float mAlpha;
    private float mRotation;
    private float mZIndex;
    private boolean mDraggable;
    private boolean mVisible;
    private boolean mFlat;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions o) {
        mMap = map;
        mId = id;
        mPosition = o.getPosition();
        mTitle = o.getTitle();
        mSnippet = o.getSnippet();
        mIcon = o.getIcon();
        mAnchorU = o.getAnchorU();
        mAnchorV = o.getAnchorV();
        mInfoWindowAnchorU = o.getInfoWindowAnchorU();
        mInfoWindowAnchorV = o.getInfoWindowAnchorV();
        mAlpha = o.getAlpha();
        mRotation = o.getRotation();
        mZIndex = o.getZIndex();
        mDraggable = o.isDraggable();
        mVisible = o.isVisible();
        mFlat = o.isFlat();
    }

    public String getId() { return mId; }
    public LatLng getPosition() { return mPosition; }
    public void setPosition(LatLng position) { mPosition = position; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getSnippet() { return mSnippet; }
    public void setSnippet(String snippet) { mSnippet = snippet; }
    public BitmapDescriptor getIcon() { return mIcon; }
    public void setIcon(BitmapDescriptor icon) { mIcon = icon; }
    public float getAnchorU() { return mAnchorU; }
    public float getAnchorV() { return mAnchorV; }
    public void setAnchor(float u, float v) { mAnchorU = u; mAnchorV = v; }
    public void setInfoWindowAnchor(float u, float v) { mInfoWindowAnchorU = u; mInfoWindowAnchorV = v; }
    public float getAlpha() { return mAlpha; }
    public void setAlpha(float alpha) { mAlpha = alpha; }
    public float getRotation() { return mRotation; }
    public void setRotation(float rotation) { mRotation = rotation; }
    public float getZIndex() { return mZIndex; }
    public void setZIndex(float zIndex) { mZIndex = zIndex; }
    public boolean isDraggable() { return mDraggable; }
    public void setDraggable(boolean draggable) { mDraggable = draggable; }
    public boolean isVisible() { return mVisible; }
    public boolean isFlat() { return mFlat; }
    public void setFlat(boolean flat) { mFlat = flat; }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            mMap.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return mMap.getMarkerShowingInfoWindow() == this;
    }

    public void remove() {
        mMap.removeMapObject(this);
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " " + mPosition + " " + mTitle + "}";
    }
}
