/*
 * Holds a track for the detail screen, together with the version, photo and comment cursors and
 * view count kept by BaseFullDetail. Unlike the town detail it reports no mileages.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Track;

import java.util.Set;

public final class FullTrackDetail extends BaseFullDetail {

    public final Track mTrack;



    public FullTrackDetail(Track track,
                           Cursor ver,
                           Cursor photos, Cursor comments,
                           Optional<Pair<Integer,Long>> views) {
        super(ver, photos, comments, null, views);
        mTrack = track;
    }

    @Override
    public final Resourcesable getTarget() {
        Resourcesable result;
        result = new Resourcesable(mTrack);
        return result;
    }
    @Override
    public final Set<Mileage> getMileages() {
        // Returns null rather than an empty set, so callers must check for null.
        return null;
    }
    @Override
    public final long getId() {
        return mTrack.id;
    }

}
