// Stand-in for impl.DelegatingMarker of the app's fork of android-maps-extensions (not served):
// the extended map's marker. It hands on to the Play Services marker ("real") and keeps the fork's
// public fields that the app and its clustering read; "visible" is the visibility the app asks
// for, the map's clustering decides whether the marker is shown at the current zoom.
package com.androidmapsextensions.impl;

import android.util.Pair;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.hamp.type.Datatype;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

public final class DelegatingMarker implements Marker {
    public final com.google.android.gms.maps.model.Marker real;
    private final GoogleMap map;
    private final ClusteringStrategy clustering;
    private volatile LatLng position;

    public Datatype datatype;
    public long optionalId;
    public long clusterGroup;
    public boolean isTown;
    public boolean visible;
    public Optional<Set<Long>> parents;
    public Optional<Set<Long>> children;
    public SortedSet<Pair<Attribute, Boolean>> attributeSet;
    public Optional<Float> mapPriority;
    public int iconWidthDp;
    public int iconHeightDp;
    public float anchorU;
    public float anchorV;
    public BitmapDescriptor iconDescriptor;
    public long positionTime;
    public double positionAccuracy;

    public DelegatingMarker(GoogleMap map, ClusteringStrategy clustering, com.google.android.gms.maps.model.Marker real,
                            MarkerOptions options) {
        this.map = map;
        this.clustering = clustering;
        this.real = real;
        setOptions(options);
    }

    /** Takes the app's data from the options, and the options' visibility, place, title, snippet and icon */
    public void setOptions(MarkerOptions options) {
        visible = options.real.isVisible();
        position = options.real.getPosition();
        datatype = options.datatype;
        optionalId = options.optionalId;
        clusterGroup = options.clusterGroup;
        isTown = options.isTown;
        parents = options.parents;
        children = options.children;
        attributeSet = options.attributeSet;
        mapPriority = options.mapPriority;
        iconWidthDp = options.iconWidthDp;
        iconHeightDp = options.iconHeightDp;
        anchorU = options.real.getAnchorU();
        anchorV = options.real.getAnchorV();
        iconDescriptor = options.iconDescriptor;
        positionTime = options.positionTime;
        positionAccuracy = options.positionAccuracy;
        real.setPosition(position);
        real.setTitle(options.real.getTitle());
        real.setSnippet(options.real.getSnippet());
        if (options.real.getIcon() != null) {
            real.setIcon(options.real.getIcon());
        }
    }

    /** Shows the Play Services marker or hides it */
    public void setShown(boolean shown) {
        if (real.isVisible() != shown) {
            real.setVisible(shown);
        }
    }

    @Override
    public long getOptionalId() {
        return optionalId;
    }

    @Override
    public void setOptionalId(long optionalId) {
        long oldId = this.optionalId;
        this.optionalId = optionalId;
        clustering.onOptionalIdChange(this, oldId);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        this.position = position;
        real.setPosition(position);
    }

    @Override
    public String getTitle() {
        return real.getTitle();
    }

    @Override
    public void setTitle(String title) {
        real.setTitle(title);
    }

    @Override
    public String getSnippet() {
        return real.getSnippet();
    }

    @Override
    public void setSnippet(String snippet) {
        real.setSnippet(snippet);
    }

    @Override
    public long getPositionTime() {
        return positionTime;
    }

    @Override
    public double getPositionAccuracy() {
        return positionAccuracy;
    }

    @Override
    public void setIcon(BitmapDescriptor icon) {
        real.setIcon(icon);
    }

    @Override
    public void setIconDescriptor(BitmapDescriptor icon) {
        iconDescriptor = icon;
    }

    @Override
    public void setIconWidthDp(int widthDp) {
        iconWidthDp = widthDp;
    }

    @Override
    public void setIconHeightDp(int heightDp) {
        iconHeightDp = heightDp;
    }

    @Override
    public void showInfoWindow() {
        real.showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        real.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return real.isInfoWindowShown();
    }

    @Override
    public Pair<Float, Float> getMinMaxZoomRenderedForMarker() {
        return clustering.getMinMaxZoomRenderedForMarker(this);
    }

    @Override
    public void remove() {
        map.bulkRemoveMarker(Collections.<Marker>singletonList(this));
    }
}
