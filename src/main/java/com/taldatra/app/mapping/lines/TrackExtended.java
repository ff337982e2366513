/*
 * Wraps a copy of a Track with display data: color, line type, user-track and extra-track flags,
 * and the length in miles of its bounding-box diagonal, measured spherically from the southwest
 * corner fields to the northeast corner fields.
 */
package com.taldatra.app.mapping.lines;

import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Enums.LineType;
import com.taldatra.hamp.type.Track;

public final class TrackExtended
        extends Track {
    public TrackExtended(Track track, int color, LineType lineType,
                         boolean isUserTrack, boolean isExtraTrack) {
        super(track);
        mColor = color;
        mLineType = lineType;
        mIsUserTrack = isUserTrack;
        mIsExtraTrack = isExtraTrack;
        // Computed once here from the source track's corner coordinates, so later changes to them
        // do not update it.
        mBBDiagonalMiles = MileageCalculator.distanceMilesSpherical(track.swlate6, track.swlone6, track.nelate6, track.nelone6);
    }
    final boolean mIsExtraTrack;
    final boolean mIsUserTrack;
    final double mBBDiagonalMiles;
    final int mColor;
    final LineType mLineType;
}
