/*
 * Immutable record of a click matched to a track: the polyline that was hit, the click position
 * and elevation snapped onto the line, the extended track, and two path point ids.
 */
package com.taldatra.app.mapping.lines;

import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;

public final class TrackClickResponse {
    private final Polyline polyline;
    public final LatLng snappedClickLL;
    private final int snappedClickEleme2;
    public final TrackExtended trackExtended;
    public final long pathPointId1;
    public final long pathPointId2;

    /**
     * Package-private, so only code in this package creates responses.
     */
    TrackClickResponse(Polyline polyline, LatLng snappedClickLL, int snappedClickEleme2, TrackExtended trackExtended,
                       long pathPointId1, long pathPointId2) {
        this.polyline = polyline;
        this.snappedClickLL = snappedClickLL;
        this.snappedClickEleme2 = snappedClickEleme2;
        this.trackExtended = trackExtended;
        this.pathPointId1 = pathPointId1;
        this.pathPointId2 = pathPointId2;
    }
}
