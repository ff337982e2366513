/*
 * Holds one loaded Point together with the cursors, altitude difference and view count collected
 * by FullPointLoaderTask, passing those to BaseFullDetail and answering target, mileages and id
 * from the point itself.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

import java.util.Set;

public final class FullPointDetail extends BaseFullDetail {

    public final Point mPoint;

    public FullPointDetail(final Point point, final Cursor versionsCursor, final Cursor photosCursor, final Cursor commentsCursor,
                          final AltitudeDiff altitudeDiff, final Optional<Pair<Integer, Long>> numberOfViews) {
        super(versionsCursor, photosCursor, commentsCursor, altitudeDiff, numberOfViews);
        mPoint = point;
    }

    @Override
    final public Resourcesable getTarget() {
        return new Resourcesable(mPoint);
    }

    @Override
    final public Set<Mileage> getMileages() {
        // Returns the point's own set, with no copy.
        return mPoint.mileages;
    }

    @Override
    final public long getId() {
        return mPoint.id;
    }
}
