/*
 * Parent item of the expandable offline-map list: groups MapChild rows under a region with a sku,
 * name and subtitle, and reports itself collapsed at start.
 */
package com.taldatra.app.adapters.offlinemaps;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public final class MapRegion implements Parent<MapChild> {
    List<MapChild> mMapChildren;
    String mName;
    String mSku;
    String mSubtitle;

    public MapRegion(final String mSku, final String mName, final String mSubtitle, final List<MapChild> mMapChildren) {
        this.mSku = mSku;
        this.mName = mName;
        this.mSubtitle = mSubtitle;
        this.mMapChildren = mMapChildren;
    }

    @Override
    public final List<MapChild> getChildList() {
        // Returns the list given to the constructor, not a copy, so later edits to that list
        // change this region's children.
        return this.mMapChildren;
    }

    @Override
    public final boolean isInitiallyExpanded() {
        return false;
    }
}
