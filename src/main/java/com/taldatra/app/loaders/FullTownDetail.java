/*
 * Holds the data for a town detail screen: the town relation, the town's points grouped by
 * attribute, and the version, photo and comment cursors and view count kept by BaseFullDetail. The
 * id and mileages come straight from the relation.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public final class FullTownDetail extends BaseFullDetail {

    public final Relation mTown;
    /**
     * Ordering of the keys depends on the map's comparator; FullTownLoaderTask builds it
     * case-insensitively by attribute name.
     */
    public TreeMap<Attribute, List<Point>> mTownContents;


    public  FullTownDetail(Relation town, TreeMap<Attribute, List<Point>> townContents,
                          Cursor ver, Cursor photos, Cursor comments, Optional<Pair<Integer, Long>> views) {
        super(ver, photos, comments, null, views);
        mTown = town;
        mTownContents = townContents;
    }

    @Override
    public final Resourcesable getTarget() {
        Resourcesable result;
        // A new wrapper is built on each call.
        result = new Resourcesable(mTown);
        return result;
    }
    @Override
    public final Set<Mileage> getMileages() {
        return mTown.mileages;
    }
    @Override
    public final long getId() {
        return mTown.id;
    }


}
