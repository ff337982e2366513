// Stand-in for MarkerOptions of the app's fork of android-maps-extensions (not served): the
// Play Services options it holds ("real") plus the fork's public fields for the app's data
// (datatype, ids, cluster group, town, parents and children, attributes, icon size...).
package com.androidmapsextensions;

import android.util.Pair;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.hamp.type.Datatype;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

public final class MarkerOptions {
    public final com.google.android.gms.maps.model.MarkerOptions real = new com.google.android.gms.maps.model.MarkerOptions();

    public Datatype datatype;
    public long optionalId;
    /** markers of one group are clustered together; -1 is never clustered */
    public long clusterGroup = 0;
    public boolean isTown;
    public Optional<Set<Long>> parents = Optional.absent();
    public Optional<Set<Long>> children = Optional.absent();
    public SortedSet<Pair<Attribute, Boolean>> attributeSet;
    public Optional<Float> mapPriority = Optional.absent();
    public int iconWidthDp;
    public int iconHeightDp;
    public BitmapDescriptor iconDescriptor;
    public int eleme2;
    public int mainmileagee5;
    public boolean animateFadeInOut = true;
    public long positionTime;
    public double positionAccuracy;

    public MarkerOptions position(LatLng position) {
        real.position(position);
        return this;
    }

    public MarkerOptions title(String title) {
        real.title(title);
        return this;
    }

    public String getTitle() {
        return real.getTitle();
    }

    public MarkerOptions snippet(String snippet) {
        real.snippet(snippet);
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        real.visible(visible);
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        real.alpha(alpha);
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        real.anchor(u, v);
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        real.icon(icon);
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        real.draggable(draggable);
        return this;
    }

    public MarkerOptions iconSize(int widthDp, int heightDp) {
        iconWidthDp = widthDp;
        iconHeightDp = heightDp;
        return this;
    }

    public MarkerOptions optionalId(long id) {
        optionalId = id;
        return this;
    }

    public MarkerOptions setid(long id) {
        optionalId = id;
        return this;
    }

    public MarkerOptions clusterGroup(int group) {
        clusterGroup = group;
        return this;
    }

    public MarkerOptions setClusterGroup(int group) {
        clusterGroup = group;
        return this;
    }

    public MarkerOptions animateFadeInOut(boolean animate) {
        animateFadeInOut = animate;
        return this;
    }

    public MarkerOptions setDatatype(Datatype type) {
        datatype = type;
        return this;
    }

    public MarkerOptions seteleme2(int elevation) {
        eleme2 = elevation;
        return this;
    }

    public MarkerOptions setmainmileagee5(int mileage) {
        mainmileagee5 = mileage;
        return this;
    }

    public MarkerOptions setmapPriority(Optional<Float> priority) {
        mapPriority = priority;
        return this;
    }

    public MarkerOptions setTown(boolean town) {
        isTown = town;
        return this;
    }

    public MarkerOptions setAttributeSet(SortedSet<Pair<Attribute, Boolean>> attributes) {
        attributeSet = attributes;
        return this;
    }

    public MarkerOptions setParents(Optional<? extends Collection<Long>> ids) {
        parents = toSet(ids);
        return this;
    }

    public MarkerOptions setChildren(Optional<? extends Collection<Long>> ids) {
        children = toSet(ids);
        return this;
    }

    public MarkerOptions setIconWidthDp(int widthDp) {
        iconWidthDp = widthDp;
        return this;
    }

    public MarkerOptions setIconHeightDp(int heightDp) {
        iconHeightDp = heightDp;
        return this;
    }

    public MarkerOptions setPositionTime(long time) {
        positionTime = time;
        return this;
    }

    public MarkerOptions setPositionAccuracy(double accuracy) {
        positionAccuracy = accuracy;
        return this;
    }

    private static Optional<Set<Long>> toSet(Optional<? extends Collection<Long>> ids) {
        return ids.isPresent() ? Optional.<Set<Long>>of(new HashSet<Long>(ids.get())) : Optional.<Set<Long>>absent();
    }
}
