/*
 * Holds one path point of a track: its position, elevation and mileage values, track identity,
 * sequence number, zoom level of first occurrence and color. Points sort by track id and then by
 * sequence number. Equality also compares position, elevation and zoom level, but it ignores
 * mileage, track version and color.
 */
package com.taldatra.app.mapping.lines;

import com.taldatra.app.util.LatLngMutable;

public final class SegmentLatLng
        implements Comparable {
    public LatLngMutable latlng;
    public int eleme2;
    public int mainlinemileagee5;
    public long track_id;
    public long track_version;
    public long seq_id;
    public int zoomLevelFirstOccurence;
    public int color;

    public SegmentLatLng() {
        // Position starts as NaN until filled in; until then getLatE6 and getLonE6 return 0,
        // because Java casts NaN to 0.
        latlng = new LatLngMutable(Double.NaN, Double.NaN);
    }

    @Override
    public final int compareTo(Object obj) {
        int result;
        SegmentLatLng other;
        other = (SegmentLatLng) obj;
        if (equals(other)) {
            return 0;
        }
        long trackDiff = track_id - other.track_id;
        if (trackDiff != 0L) {
            // Example: track 5 against track 3 returns 2, so track order comes before sequence
            // order; unequal points that share track and sequence still compare as 0.
            return (int) trackDiff;
        }
        long seqDiff = seq_id - other.seq_id;
        result = 0;
        if (seqDiff != 0L)
            result = (int) seqDiff;
        return result;
    }

    public final int getLatE6() {
        // Scales degrees by a million and truncates toward zero, so 47.1234567 becomes 47123456.
        return (int) (this.latlng.latitude * 1.0E+06D);
    }

    public final int getLonE6() {
        return (int) (this.latlng.longitude * 1.0E+06D);
    }

    @Override
    public final String toString() {
        return String.format("%d, %d, %d, %s, %d", new Object[]{Long.valueOf(track_id), Long.valueOf(seq_id), Integer.valueOf(zoomLevelFirstOccurence), this.latlng, Integer.valueOf(eleme2)});
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj)
        {
            result = true;
        } else {
            if (!(obj instanceof SegmentLatLng)) {
                result = false;
            } else {
                SegmentLatLng other = (SegmentLatLng) obj;
                if (!this.latlng.equals(other.latlng) || this.eleme2 != other.eleme2 || this.track_id != other.track_id || this.seq_id != other.seq_id || this.zoomLevelFirstOccurence != other.zoomLevelFirstOccurence) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }
}
