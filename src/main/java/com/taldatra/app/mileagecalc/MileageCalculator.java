/*
 * Finds the trail segment nearest a target point and turns it into a Mileage record holding the
 * distance off the trail, the miles along it, the bearing from the trail and an interpolated
 * elevation. Each public computeMileage overload builds or takes a microdegree LatLngE6 and
 * reaches the private four-argument core, which returns null until the INITIAL_SYNC_STATE
 * preference reads COMPLETE. The core runs raw SQL through the app's content provider in stages.
 * It first finds a bounding-rectangle distance, runs a flat projected segment search when some
 * rectangle lies under 20 miles away, and runs an exact spherical search when the best distance is
 * still over 20 miles. It then looks up the track's name and tags. The best segment is kept in
 * per-instance scratch fields, so the instance methods are synchronized and one instance is cached
 * per selector id.
 */
package com.taldatra.app.mileagecalc;

import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;
import com.google.common.collect.TreeMultimap;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.AltitudeDiff;
import com.taldatra.app.mapping.lines.SegmentLatLng;
import com.taldatra.app.mapping.lines.TrackClickResponse;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.LatLngMutable;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.hamp.type.Mileage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the distance from the trail and the mileage along the trail
 * for a given location.
 * <p>
 * One instance is kept per selector id.
 */
public final class MileageCalculator {

    /**
     * Two int codes grouped as an enumeration; the constructor only keeps callers from creating
     * instances, and the constants are read by value.
     */
    public static final class SnapToTrail {

        protected SnapToTrail() {
            //this class is an enumeration.
        }

        public static final int NO = 1;
        public static final int YES = 2;

    }

    /**
     * Codes for the calculationType argument of computeMileage(LatLngE6, int); a value outside 1
     * to 3 matches no branch there and yields an empty list.
     */
    public static final class IncludeTracks {

        protected IncludeTracks() {

        }

        /**
         * Produces one result, searching only tracks whose concatenated tag keys contain one of
         * the main-trail patterns.
         */
        public static final int MAIN_TRACK_ONLY                = 1;
        /**
         * Searches extra tracks as well; if the nearest track is an extra track,
         * the result for the main track is added too.
         */
        public static final int WITH_EXTRA_TRACKS_INCLUDE_MAIN = 2;

        /**
         * Produces one result, searching every track mapped to the selected trail regardless of
         * tags, and never adds a second main-track result.
         */
        public static final int WITH_EXTRA_NO_MAIN = 3;

    }

    /**
     * Cache of calculators keyed by selector id, read and written only inside the static
     * synchronized getInstance; entries are never removed.
     */
    private static Map<Long, MileageCalculator> mCalcs = new HashMap<>();

    /**
     * Copied onto each Mileage through setSelector_id; the SQL filters read the SELECTED_TRAIL
     * preference rather than this value.
     */
    private final long mSelectorId;

    private MileageCalculator(long selector_id) {
        mSelectorId = selector_id;
    }

    /**
     * Creates the calculator lazily on first use, so repeated calls with the same id return the
     * same object and share its scratch fields. The returned Optional is always present.
     */
    public static synchronized Optional<MileageCalculator> getInstance(long selectorId) {
        if (mCalcs.containsKey(selectorId)) {
            return Optional.of(mCalcs.get(selectorId));
        } else {
            mCalcs.put(selectorId, new MileageCalculator(selectorId));
            return Optional.of(mCalcs.get(selectorId));
        }
    }

    /**
     * Scales degrees to microdegrees and truncates toward zero, e.g. 47.1234567 becomes 47123456,
     * then delegates to the LatLngE6 overload.
     */
    public final synchronized List<MileageCalculatorResult> computeMileage(Location tgt, int calculationType)
        throws ClassNotFoundException, SQLException
	{
        LatLngE6 lle6 = new LatLngE6((int) (1E6 * tgt.getLatitude()), (int) (1E6 * tgt.getLongitude()));
        return computeMileage(lle6, calculationType);
    }

    /**
     * Same microdegree conversion as the Location overload, taking a map LatLng instead.
     */
    public final synchronized List<MileageCalculatorResult> computeMileage(LatLng ll, int calculationType)
            throws ClassNotFoundException, SQLException
    {
        LatLngE6 lle6 = new LatLngE6((int) (1E6 * ll.latitude), (int) (1E6 * ll.longitude));
        return computeMileage(lle6, calculationType);
    }

    /**
     * Returns the computed distance from the trail and along the trail (mileage)
     * <p>
     * @param tgt LatLon of a target
     * @return the results for the requested tracks; an entry is null
     * before the initial sync has completed.
     */
    public final synchronized List<MileageCalculatorResult> computeMileage(LatLngE6 tgt, int calculationType)
        throws ClassNotFoundException, SQLException
    {
        // The list holds zero, one or two entries, and an entry is null when the core returns null
        // before the initial sync.
        List<MileageCalculatorResult> ret = new ArrayList<>();

        // One search over main tracks only, with no track id, so the core's tag filter stays on.
        if (calculationType == MileageCalculator.IncludeTracks.MAIN_TRACK_ONLY) {
            MileageCalculatorResult res = computeMileage(tgt, Optional.<Long>absent(), false);
            ret.add(res);
        } else if (calculationType == MileageCalculator.IncludeTracks.WITH_EXTRA_TRACKS_INCLUDE_MAIN) {

            // The first search includes extra tracks. When the winner is an extra track, a second
            // search limited to main tracks is appended, so the list reads [extra result, main
            // result].
            MileageCalculatorResult res = computeMileage(tgt, Optional.<Long>absent(), true);
            ret.add(res);
            // The null check matters because the core returns null before sync, and then no second
            // search is made.
            if (res != null && res.mileage.isextratrack) {
                MileageCalculatorResult resMain = computeMileage(tgt, Optional.<Long>absent(), false);
                ret.add(resMain);
            }
        } else if (calculationType == MileageCalculator.IncludeTracks.WITH_EXTRA_NO_MAIN){
            // Same search as the first step of the previous branch, but the result is returned
            // even when it comes from an extra track.
            MileageCalculatorResult res = computeMileage(tgt, Optional.<Long>absent(), true);
            ret.add(res);
        }

        return ret;
    }

    /**
     * Returns the computed distance from the trail and along the trail (mileage)
     * <p>
     * @param tgt LatLon of a target
     * @param track_id if set, the routine will only find mileage on a selected trail.
     * @param includeExtras whether tracks other than main trails are searched too.
     * @return the result, or null before the initial sync has completed.
     */
    private synchronized MileageCalculatorResult computeMileage(LatLngE6 tgt, Optional<Long> track_id, boolean includeExtras)
            throws ClassNotFoundException, SQLException
    {
        // Passing an absent click response makes the core pick its non-click SQL branches.
        return this.computeMileage(tgt, track_id, Optional.<TrackClickResponse> absent(), includeExtras);
    }

    /**
     * Computes the mileage at the clicked point of a track.
     */
    public final synchronized List<MileageCalculatorResult> computeMileage(TrackClickResponse trackClickResponse)
            throws ClassNotFoundException, SQLException
    {
        // Uses the snapped click point, not the raw tap, so the projection and bearing later are
        // measured from a point on the clicked track.
        LatLngE6 lle6 = new LatLngE6((int) (1E6 * trackClickResponse.snappedClickLL.latitude),
                (int) (1E6 * trackClickResponse.snappedClickLL.longitude));

        List<MileageCalculatorResult> ret = new ArrayList<>();
        // Restricts the search to the clicked track's id and the points between its two path point
        // ids, with extras allowed so the tag filter cannot drop the clicked track.
        MileageCalculatorResult res = computeMileage(lle6, Optional.of(trackClickResponse.trackExtended.id),
                Optional.of(trackClickResponse), true);

        ret.add(res);

        return ret;
    }

    private synchronized MileageCalculatorResult computeMileage(LatLngE6 tgt, Optional<Long> track_id,
            Optional<TrackClickResponse> trackClickResponse, boolean includeExtras)
            throws ClassNotFoundException, SQLException
    {

        // Before the initial sync completes the tables may be partial, so the core reports nothing
        // rather than a misleading mileage.
        if (InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED)) != InitialSyncState.COMPLETE) {
            return null;
        }

        // Local aliases of the instance scratch fields; whatever the last search leaves in them is
        // what the tail of this method reads.
        double[] restgt = this.restgt;
        SegmentLatLng restgtll1 = this.restgtll1;
        SegmentLatLng restgtll2 = this.restgtll2;

        // MAX_VALUE marks "no segment found yet", so the exact stage below runs whenever the flat
        // stage is skipped or finds nothing.
        restgt[0] = Double.MAX_VALUE;
        restgt[1] = Double.NaN;
        restgt[2] = Double.NaN;


        // Longitude deltas in microdegrees are multiplied by this so they count the same as
        // latitude deltas at the target's latitude; at 60 degrees it is 0.5, so 1000 microdegrees
        // east counts as 500.
        double coslat = Math.cos(toRadians(tgt.mLate6));

        // Stays null when no track id is given, which selects the whole-database branches of the
        // queries below.
        final String track_id_str = Optional.fromNullable(track_id.isPresent() ? String.valueOf(track_id.get()) : null).orNull();

        // For each track, dx and dy are the gaps from the target to its bounding rectangle, zero
        // when the target lies within that range. For example, target longitude 100 with sw 150
        // and ne 300 gives MAX(50, 0, -200) = 50. MIN picks the nearest rectangle's scaled squared
        // gap. Without a track id, only the latest non-deleted version mapped to the
        // SELECTED_TRAIL selector counts, and unless extras are included its tag keys must contain
        // one of three substrings.
        final String rawStatementSelectClosestTrails = track_id_str != null ?
                "SELECT MIN(t.dx*t.dx*" + (coslat * coslat) + "+t.dy*t.dy) disttonearestrect " +
                "FROM     " +
                        "(SELECT id, MAX(version), " +
                        "MAX(swlone6 - " + tgt.mLone6 + ", 0, " + tgt.mLone6 + " - nelone6) dx, " +
                        "MAX(swlate6 - " + tgt.mLate6 + ", 0, " + tgt.mLate6 + " - nelate6) dy " +
                        "FROM tracks WHERE id IN ('" + track_id_str + "') GROUP BY id " +
                        ") t" :
                "SELECT MIN(t.dx*t.dx*" + (coslat * coslat) + "+t.dy*t.dy) disttonearestrect " +
                "FROM  " +
                        "(SELECT MAX(swlone6 - " + tgt.mLone6 + ", 0, " + tgt.mLone6 + " - nelone6) dx, " +
                        "MAX(swlate6 - " + tgt.mLate6 + ", 0, " + tgt.mLate6 + " - nelate6) dy " +
                        "FROM    " +
                        "(SELECT tmax.id id, tmax.version version FROM "
                            + "(SELECT id, MAX(version) version FROM tracks GROUP BY id HAVING deleted=0) tmax     "
                            + "LEFT JOIN selector_map ON (selector_map.target_id=tmax.id AND selector_map.target_version=tmax.version "
                            + "AND selector_map.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) + ")     "
                            + "LEFT JOIN tags ON (tags.target_id=tmax.id AND tags.target_version=tmax.version)     "
                            + "GROUP BY tmax.id     "
                            + "HAVING selector_map.selector_id IS NOT NULL "
                            + (includeExtras ? "" : " AND (group_concat(tags.k) LIKE '%mt%' OR group_concat(tags.k) LIKE '%main_trail%' OR group_concat(tags.k) LIKE '%has_mileage_markers%') ")
                            + "    ) tmaxclean " +
                        "LEFT JOIN tracks ON (tracks.id=tmaxclean.id AND tracks.version=tmaxclean.version) " +
                        ") t";

        // Every query here goes to the content provider as a raw statement in a URI parameter,
        // with rawstatementreturncursor asking for rows back.
        Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawstatementsql", rawStatementSelectClosestTrails)
                .appendQueryParameter("rawstatementreturncursor", "true")
                .build();
        // Stays MAX_VALUE when the query yields no row or throws, and then the flat stage is
        // skipped.
        double rectMinSqDist = Double.MAX_VALUE;

        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {

            if (cursor != null && cursor.moveToNext()) {
                // The square root gives microdegrees; dividing by 1e6 gives degrees, then by 360
                // and times 2 pi gives radians, and times the radius 3958.761 gives miles. A root
                // of 14493 is about 1.0 mile.
                rectMinSqDist = cursor.getDouble(0);
                rectMinSqDist = (Math.sqrt(rectMinSqDist)/1e6/360*2*Math.PI) * 3958.761;
            } else {
                rectMinSqDist = Double.MAX_VALUE;
            }

        } catch (Exception ex) {
            // keep the distance found so far
        }

		/*
		 * COPLANAR APPROXIMATION
		 */
		if(rectMinSqDist < 20) {
            // Times the flat stage for the log line printed after it.
            Stopwatch watch = Stopwatch.createStarted();


            // One of three queries that share the same inner layers. Layer c pairs each point A
            // with the point of the next sequence id on the same path. Layer z forms the segment
            // vector (px, py) and the target offset from A (x3x1, y3y1), with longitude scaled by
            // coslat. It also gives u, the offset projected onto the segment and clamped to [0,
            // 1]. Layer d gives the squared miles from target to projected point and the squared
            // segment length in miles. Layer e keeps the row with the smallest distance.
            final String rawStatement = track_id_str != null ? (trackClickResponse.isPresent() ?
                        // Calculate distance for a track click.
                        "SELECT e.asequence_id, e.bsequence_id, e.track_id, e.track_version, e.alate6, e.alone6, " +
                            "e.aeleme2, e.amainlinemileagee5, e.blate6, e.blone6, e.beleme2, e.bmainlinemileagee5, " +
                            "MIN(e.coplanarDist) coplanarDist, e.u, e.something " +
                        "FROM  " +
                        "(SELECT d.asequence_id, d.bsequence_id, d.track_id, d.track_version, d.alate6, d.alone6, d.aeleme2, d.amainlinemileagee5, " +
                            "d.blate6, d.blone6, d.beleme2, d.bmainlinemileagee5, " +
                            "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*((-d.x3x1+d.u*d.px)*(-d.x3x1+d.u*d.px) + (-d.y3y1+d.u*d.py)*(-d.y3y1+d.u*d.py)) as coplanarDist, " +
                            "d.u, " +
                            "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*(d.px*d.px + d.py*d.py) something " +
                        "FROM  " +
                        "(SELECT z.asequence_id, z.bsequence_id, z.track_id, z.track_version, z.alate6, z.alone6, z.aeleme2, z.amainlinemileagee5, z.blate6, z.blone6, z.beleme2, z.bmainlinemileagee5, " +
                            "max(0.0,min(1.0,((z.x3x1) * z.px + (z.y3y1) * z.py) * 1.0 / ((z.px*z.px+z.py*z.py)*1.0))) u, " +
                            "z.px, z.py, z.x3x1, z.y3y1 " +
                        "FROM  " +
                        "(SELECT c.asequence_id, c.bsequence_id, c.track_id, c.track_version, c.alate6, c.alone6, c.aeleme2, c.amainlinemileagee5, c.blate6, c.blone6, c.beleme2, c.bmainlinemileagee5, " +
                            "" +coslat+"*(c.blone6-c.alone6) px, (c.blate6-c.alate6) py, " +
                            "" +coslat+"*(" +tgt.mLone6 + " - c.alone6) x3x1, (" +tgt.mLate6 + " - c.alate6) y3y1 " +
                        " FROM  " +
                            "(SELECT A.track_id, A.track_version, A.id aid, A.sequence_id asequence_id, A.late6 alate6, A.lone6 alone6, A.eleme2 aeleme2, A.mainlinemileagee5 amainlinemileagee5, B.id bid, BM.sequence_id bsequence_id, B.late6 blate6, B.lone6 blone6, B.eleme2 beleme2, B.mainlinemileagee5 bmainlinemileagee5 " +
                            "FROM " +
                                "(SELECT * FROM path_points " +
                                "LEFT JOIN path_points_map ON (path_points_map.pp_id=path_points.id AND path_points_map.pp_version=path_points.version) " +
                                "LEFT JOIN paths_map ON (paths_map.path_id=path_points_map.path_id AND paths_map.path_version=path_points_map.path_version) " +
                                "WHERE path_points.id>=" + trackClickResponse.get().pathPointId1 + " AND path_points.id<=" + trackClickResponse.get().pathPointId2 +
                                " AND paths_map.track_id=" + trackClickResponse.get().trackExtended.id + " AND paths_map.track_version=" + trackClickResponse.get().trackExtended.version +
                                " ORDER BY path_points_map.sequence_id ASC " +
                                ") A " +
                            " LEFT JOIN path_points_map BM ON (BM.sequence_id = A.sequence_id+1 AND BM.path_id=A.path_id AND BM.path_version=A.path_version) " +
                            " LEFT JOIN path_points B ON (BM.pp_id=B.id AND BM.pp_version=B.version)" +
                            " WHERE B.late6 IS NOT NULL " +
                            ") c" +
                        ") z" +
                        ") d" +
                        ") e;"
                        :
                        // Distance to a known track
                        "SELECT e.asequence_id, e.bsequence_id, e.track_id, e.track_version, e.alate6, e.alone6, " +
                                "e.aeleme2, e.amainlinemileagee5, e.blate6, e.blone6, e.beleme2, e.bmainlinemileagee5, " +
                                "MIN(e.coplanarDist) coplanarDist, e.u, e.something " +
                                "FROM  " +
                                "(SELECT d.asequence_id, d.bsequence_id, d.track_id, d.track_version, d.alate6, d.alone6, d.aeleme2, d.amainlinemileagee5, " +
                                "d.blate6, d.blone6, d.beleme2, d.bmainlinemileagee5, " +
                                "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*((-d.x3x1+d.u*d.px)*(-d.x3x1+d.u*d.px) + (-d.y3y1+d.u*d.py)*(-d.y3y1+d.u*d.py)) as coplanarDist, " +
                                "d.u, " +
                                "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*(d.px*d.px + d.py*d.py) something " +
                                "FROM  " +
                                "(SELECT z.asequence_id, z.bsequence_id, z.track_id, z.track_version, z.alate6, z.alone6, z.aeleme2, z.amainlinemileagee5, z.blate6, z.blone6, z.beleme2, z.bmainlinemileagee5, " +
                                "max(0.0,min(1.0,((z.x3x1) * z.px + (z.y3y1) * z.py) * 1.0 / ((z.px*z.px+z.py*z.py)*1.0))) u, " +
                                "z.px, z.py, z.x3x1, z.y3y1 " +
                                "FROM  " +
                                "(SELECT c.asequence_id, c.bsequence_id, c.track_id, c.track_version, c.alate6, c.alone6, c.aeleme2, c.amainlinemileagee5, c.blate6, c.blone6, c.beleme2, c.bmainlinemileagee5, " +
                                ""+coslat+"*(c.blone6-c.alone6) px, (c.blate6-c.alate6) py, " +
                                ""+coslat+"*(" +tgt.mLone6 + " - c.alone6) x3x1, (" +tgt.mLate6 + " - c.alate6) y3y1 " +
                                " FROM  " +
                                "(SELECT A.track_id, A.track_version, A.id aid, A.sequence_id asequence_id, A.late6 alate6, A.lone6 alone6, A.eleme2 aeleme2, A.mainlinemileagee5 amainlinemileagee5, B.id bid, BM.sequence_id bsequence_id, B.late6 blate6, B.lone6 blone6, B.eleme2 beleme2, B.mainlinemileagee5 bmainlinemileagee5 " +
                                "FROM  " +
                                "(SELECT pmmax.track_id track_id, pmmax.track_version track_version, pmmax.path_id path_id, pmmax.path_version path_version, path_points_map.sequence_id id, path_points_map.pp_version version, path_points_map.sequence_id, path_points.late6, path_points.lone6, path_points.eleme2, path_points.mainlinemileagee5 " +
                                " FROM (SELECT track_id, MAX(track_version) track_version, path_id, path_version FROM paths_map WHERE track_id IN ('" + String.valueOf(track_id.get()) + "') GROUP BY track_id) pmmax " +
                                " LEFT JOIN path_points_map ON (pmmax.path_id=path_points_map.path_id AND pmmax.path_version=path_points_map.path_version) " +
                                " LEFT JOIN path_points  ON (path_points_map.pp_id=path_points.id AND path_points_map.pp_version=path_points.version) " +
                                ") A " +
                                " LEFT JOIN path_points_map BM ON (BM.sequence_id = A.sequence_id+1 AND BM.path_id=A.path_id AND BM.path_version=A.path_version) " +
                                " LEFT JOIN path_points B ON (BM.pp_id=B.id AND BM.pp_version=B.version)" +
                                " WHERE B.late6 IS NOT NULL " +
                                ") c" +
                                ") z" +
                                ") d" +
                                ") e;"
                ) :
                // Distance search whole DB

                "SELECT e.asequence_id, e.bsequence_id, e.track_id, e.track_version, e.alate6, e.alone6, " +
                        "e.aeleme2, e.amainlinemileagee5, e.blate6, e.blone6, e.beleme2, e.bmainlinemileagee5, " +
                        "MIN(e.coplanarDist) coplanarDist, e.u, e.something " +
                        "FROM  " +
                        "(SELECT d.asequence_id, d.bsequence_id, d.track_id, d.track_version, d.alate6, d.alone6, d.aeleme2, d.amainlinemileagee5, " +
                        "d.blate6, d.blone6, d.beleme2, d.bmainlinemileagee5, " +
                        "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*((-d.x3x1+d.u*d.px)*(-d.x3x1+d.u*d.px) + (-d.y3y1+d.u*d.py)*(-d.y3y1+d.u*d.py)) as coplanarDist, " +
                        "d.u, " +
                        "3958.76*3958.76*(2*3.1415926535/360/1e6)*(2*3.1415926535/360/1e6)*(d.px*d.px + d.py*d.py) something " +
                        "FROM  " +
                        "(SELECT z.asequence_id, z.bsequence_id, z.track_id, z.track_version, z.alate6, z.alone6, z.aeleme2, z.amainlinemileagee5, z.blate6, z.blone6, z.beleme2, z.bmainlinemileagee5, " +
                        "max(0.0,min(1.0,((z.x3x1) * z.px + (z.y3y1) * z.py) * 1.0 / ((z.px*z.px+z.py*z.py)*1.0))) u, " +
                        "z.px, z.py, z.x3x1, z.y3y1 " +
                        "FROM  " +
                        "(SELECT c.asequence_id, c.bsequence_id, c.track_id, c.track_version, c.alate6, c.alone6, c.aeleme2, c.amainlinemileagee5, c.blate6, c.blone6, c.beleme2, c.bmainlinemileagee5, " +
                        ""+coslat+"*(c.blone6-c.alone6) px, (c.blate6-c.alate6) py, " +
                        ""+coslat+"*(" +tgt.mLone6 + " - c.alone6) x3x1, (" +tgt.mLate6 + " - c.alate6) y3y1 " +
                        " FROM  " +
                        "(SELECT " +
                            "ctrack_id track_id, ctrack_version track_version, A.id aid, A.sequence_id asequence_id, A.late6 alate6, A.lone6 alone6, " +
                            "A.eleme2 aeleme2, A.mainlinemileagee5 amainlinemileagee5, B.id bid, BM.sequence_id bsequence_id, B.late6 blate6, B.lone6 blone6, " +
                            "B.eleme2 beleme2, B.mainlinemileagee5 bmainlinemileagee5 " +
                    	"FROM  " +
                        "(SELECT pmmax.track_id ctrack_id, pmmax.track_version ctrack_version, pmmax.path_id cpath_id, pmmax.path_version cpath_version, " +
                            "path_points_map.sequence_id id, path_points_map.pp_version version, path_points_map.sequence_id, " +
                            "path_points.late6, path_points.lone6, path_points.eleme2, path_points.mainlinemileagee5 " +
                        " FROM (SELECT track_id, MAX(track_version) track_version, path_id, path_version FROM paths_map GROUP BY track_id) pmmax " +
                        " LEFT JOIN path_points_map ON (path_points_map.path_id=pmmax.path_id AND path_points_map.path_version=pmmax.path_version) " +
                        " LEFT JOIN path_points ON (path_points_map.pp_id=path_points.id AND path_points_map.pp_version=path_points.version) " +
                        // Filter for tracks only within a sq. bounds.
                        " WHERE pmmax.track_id IN (" +
                            "  SELECT t.id FROM ("+
                                "  SELECT " +
                                "id, MAX(version), " +
                                    "MAX(swlone6 - " + tgt.mLone6 + ", 0, " + tgt.mLone6 + " - nelone6) dx, " +
                                    "MAX(swlate6 - " + tgt.mLate6 + ", 0, " + tgt.mLate6 + " - nelate6) dy, (" +
                                    "SELECT selector_id FROM selector_map WHERE selector_map.target_id=tracks.id AND " +
                                    "selector_map.target_version=tracks.version AND " +
                                    "selector_map.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) + ") sid " +
                                    " FROM tracks " +
                                    " LEFT JOIN tags ON (tags.target_id = tracks.id AND tags.target_version = tracks.version) " +
                                    " GROUP BY tracks.id HAVING tracks.deleted=0 AND sid IS NOT NULL " +
                                    (includeExtras ? "" : " AND (group_concat(tags.k) LIKE '%mt%' OR group_concat(tags.k) LIKE '%main_trail%' OR group_concat(tags.k) LIKE '%has_mileage_markers%') ") +
                                " ) t " +
                            " WHERE dx*dx*" + (coslat * coslat) + " + dy*dy < ( " +
                            "SELECT MIN(dx*dx*" + (coslat * coslat) + "+dy*dy) disttofurthestpointofrect " +
                            "FROM ( " +
                                "SELECT id, MAX(version), name, MAX( ABS(" + tgt.mLone6 + " - swlone6), ABS(" + tgt.mLone6  + " - nelone6)) dx, " +
                                "MAX( ABS(" + tgt.mLate6 + " - swlate6), ABS(" + tgt.mLate6 + " - nelate6)) dy, (" +
                                    "SELECT selector_id FROM selector_map WHERE selector_map.target_id=tracks.id AND " +
                                        "selector_map.target_version=tracks.version AND " +
                                        "selector_map.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) + ") sid " +
                                " FROM tracks " +
                                " LEFT JOIN tags ON (tags.target_id = tracks.id AND tags.target_version = tracks.version) " +
                                "      GROUP BY id HAVING tracks.deleted=0 AND sid IS NOT NULL " +
                                (includeExtras ? "" : " AND (group_concat(tags.k) LIKE '%mt%' OR group_concat(tags.k) LIKE '%main_trail%' OR group_concat(tags.k) LIKE '%has_mileage_markers%') ") +
                                ") ) " +
                        " ) " +// End tracks bounds filter
                        ") A " +
                        " LEFT JOIN path_points_map BM ON (BM.sequence_id = A.sequence_id+1 " +
                            "AND BM.path_id=A.cpath_id AND BM.path_version=A.cpath_version) " +
                        " LEFT JOIN path_points B ON (BM.pp_id=B.id AND BM.pp_version=B.version)" +
                        " WHERE B.late6 IS NOT NULL " +
                        ") c" +
                        ") z" +
                        ") d" +
                        ") e "
                ;

            // Same content-provider raw-statement route as the rectangle query.
            final Uri coplanarUri = MasterContract.BASE_CONTENT_URI.buildUpon()
                    .appendQueryParameter("rawstatementsql", rawStatement)
                    .appendQueryParameter("rawstatementreturncursor", "true")
                    .build();

            // The outer SELECT aggregates with MIN and has no GROUP BY, so SQLite returns a single
            // row, and its bare columns come from the row that reached the minimum.
            try (Cursor cursor = MyApplication.getInstance().getContentResolver()
                                .query(coplanarUri, null, null, null, null)) {

                while (cursor != null && cursor.moveToNext()) {
                    final long asequence_id = cursor.getLong(0);
                    final long bsequence_id = cursor.getLong(1);
                    final long trackId = cursor.getLong(2);
                    final long track_version = cursor.getLong(3);

                    final int alate6 = cursor.getInt(4);
                    final int alone6 = cursor.getInt(5);
                    final int aeleme2 = cursor.getInt(6);
                    final int amainlinemileagee5 = cursor.getInt(7);
                    final int blate6 = cursor.getInt(8);
                    final int blone6 = cursor.getInt(9);
                    final int beleme2 = cursor.getInt(10);
                    final int bmainlinemileagee5 = cursor.getInt(11);
                    final double coplanarDistance = cursor.getDouble(12);
                    final double u = cursor.getDouble(13);
                    final double something = cursor.getDouble(14);
                    // Distance to the segment, miles from its first point, miles from its second point
                    restgt[0] = Math.sqrt(coplanarDistance);
                    restgt[1] = Math.sqrt(something) * u;
                    restgt[2] = Math.sqrt(something) * (1 - u);

                    // Stores the winning segment's endpoints and mileage data in the scratch
                    // objects, converting microdegrees back to degrees.
                    restgtll1.latlng.latitude = alate6 / 1E6;
                    restgtll1.latlng.longitude = alone6 / 1E6;
                    restgtll1.seq_id = asequence_id;
                    restgtll1.track_id = trackId;
                    restgtll1.track_version = track_version;
                    restgtll1.mainlinemileagee5 = amainlinemileagee5;
                    restgtll1.eleme2 = aeleme2;

                    restgtll2.latlng.latitude = blate6 / 1E6;
                    restgtll2.latlng.longitude = blone6 / 1E6;
                    restgtll2.seq_id = bsequence_id;
                    restgtll2.track_id = trackId;
                    restgtll2.track_version = track_version;
                    restgtll2.mainlinemileagee5 = bmainlinemileagee5;
                    restgtll2.eleme2 = beleme2;

                    // Logs each candidate row with its distance, endpoints and projection.
                    System.out.println(Math.sqrt(coplanarDistance) + " " + asequence_id + " " + bsequence_id + " " + trackId + " u=" + u);

                }

            }

            System.out.println("DB Time of execution coplanar full run:" + watch);
            System.out.println("found best coplanar: " + restgt[0] + " " + restgtll1 + " " + restgtll2);

		}

		/* Exact computation of the nearest distance from the point to a trail */
		if (restgt[0] > 20) {
			// Candidate track ids for the exact search; it stays empty if no track qualifies.
			List<Long> tracks = new ArrayList<>();

            System.out.println("Coplanar was not good enough. Have to use exact computation.");

            // Candidates come from bounding rectangles only when no track id was given; otherwise
            // the given id is the single candidate.
            if (track_id_str == null) {
                // Lists the bounding rectangle of each track mapped to the selected trail, keeping
                // only main-trail tag patterns unless extras are allowed.
                final String pmmaxRawStatement =
                        "SELECT swlate6, swlone6, nelate6, nelone6, id, MAX(version), name " +
                        " FROM tracks " +
                        // Get a selected track only
                        " LEFT JOIN selector_map    ON (selector_map.target_id=tracks.id AND selector_map.target_version=tracks.version)" +
                        "       LEFT JOIN tags ON (tags.target_id = tracks.id AND tags.target_version = tracks.version) " +
                        " WHERE selector_map.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) +
                        " GROUP BY tracks.id " +
                        (includeExtras ? "" : " HAVING (group_concat(tags.k) LIKE '%mt%' OR group_concat(tags.k) LIKE '%main_trail%' OR group_concat(tags.k) LIKE '%has_mileage_markers%') ") +
                        " ORDER BY tracks.id ASC";

                final Uri uri2 = MasterContract.BASE_CONTENT_URI.buildUpon()
                        .appendQueryParameter("rawstatementsql", pmmaxRawStatement)
                        .appendQueryParameter("rawstatementreturncursor", "true")
                        .build();

                // Smallest, over all tracks, of the distance to the farthest of a rectangle's four
                // edges; any track whose nearest edge lies beyond it is not kept.
                double nextClosestDistance = Double.MAX_VALUE;
                // Sorted by distance, with several track ids allowed under the same distance.
                TreeMultimap<Double, Long> sortedTracks = TreeMultimap.create();

                try (Cursor cursor = MyApplication.getInstance().getContentResolver()
                        .query(uri2, null, null, null, null);) {
                    while (cursor != null && cursor.moveToNext()) {
                        int swlate6 = cursor.getInt(0);
                        int swlone6 = cursor.getInt(1);
                        int nelate6 = cursor.getInt(2);
                        int nelone6 = cursor.getInt(3);
                        long trackId = cursor.getLong(4);

                        // Each call writes into restgt, so its first slot is copied out before the
                        // next call. The four calls measure the south, north, west and east edges
                        // in that order.
                        distancePoint2SegmentMilesSpherical(swlate6, swlone6, swlate6, nelone6, tgt.mLate6, tgt.mLone6,
                                restgt);
                        double dist1 = restgt[0];
                        distancePoint2SegmentMilesSpherical(nelate6, swlone6, nelate6, nelone6, tgt.mLate6, tgt.mLone6,
                                restgt);
                        double dist2 = restgt[0];
                        distancePoint2SegmentMilesSpherical(swlate6, swlone6, nelate6, swlone6, tgt.mLate6, tgt.mLone6,
                                restgt);
                        double dist3 = restgt[0];
                        distancePoint2SegmentMilesSpherical(swlate6, nelone6, nelate6, nelone6, tgt.mLate6, tgt.mLone6,
                                restgt);
                        double dist4 = restgt[0];
                        // When sw longitude exceeds ne longitude the rectangle wraps across the
                        // 180 meridian, so the longitude test becomes an OR of the two sides.
                        boolean ptInsideRect = (swlate6 <= tgt.mLate6 && tgt.mLate6 <= nelate6 &&
                                (swlone6 <= nelone6 ? // Rectangle does not cross the -180/180 meridian
                                        (swlone6 <= tgt.mLone6 && tgt.mLone6 <= nelone6) :
                                        // Rectangle crosses the -180/180 meridian.
                                        (swlone6 <= tgt.mLone6 || tgt.mLone6 <= nelone6)
                                )
                        );

                        double closestDist = Math.min(Math.min(dist1, dist2), Math.min(dist3, dist4));
                        double furthestDist = Math.max(Math.max(dist1, dist2), Math.max(dist3, dist4));

                        // A target inside the rectangle gets zero, since a track point can lie
                        // right next to it even though all four edges are farther.
                        if (ptInsideRect) {
                            closestDist = 0;
                        }

                        if (furthestDist < nextClosestDistance) {
                            nextClosestDistance = furthestDist;
                        }

                        sortedTracks.put(closestDist, trackId);

                    }
                }

                // Keeps every track whose nearest edge is within the bound. For example, track A
                // with edges 1 to 4 miles away and track B whose nearest edge is 6 miles: B is
                // left out.
                for (Double v : sortedTracks.keySet()) {
                    if (v <= nextClosestDistance) {
                        tracks.addAll(sortedTracks.get(v));
                    }
                }
            } else if (track_id.isPresent()){
                // A caller-supplied track is searched even when its tags are not main-trail tags.
                tracks.add(track_id.get());
            }


			// Resets the best match with a large finite sentinel; if no segment is found, it
			// survives into the result and casts to Integer.MAX_VALUE there.
			restgt[0] = 9e99;
			restgt[1] = Double.NaN;
			restgt[2] = Double.NaN;

			// Track id bounds for the query; they start unbounded and shrink to the best track
			// once one is found.
			long minvizfiltertrackcutoff = Long.MIN_VALUE;
			long maxvizfiltertrackcutoff = Long.MAX_VALUE;

            Stopwatch watch = Stopwatch.createStarted();
			// Three passes with zlfo limits 6, 12 and 18. Each pass adds the points with higher
			// zlfo, and restgt persists across passes, so a later pass replaces the match only
			// with a strictly closer segment.
			for (int vizfilter = 6; vizfilter <= 18; vizfilter += 6){

                // Takes the latest track version for each candidate, requiring it to be mapped to
                // the selected trail and not deleted. Rows come ordered by track and then sequence
                // id, so each row and the next on the same track form one segment.
                String rawStatement = " SELECT path_points.late6, path_points.lone6, path_points.eleme2, pmmaxclean.track_id, " +
                        "path_points_map.sequence_id, path_points.mainlinemileagee5, pmmaxclean.track_version " +
                        " FROM " +
                            "(SELECT pmmax.path_id, pmmax.path_version, pmmax.track_id, pmmax.track_version FROM (" +
                            "SELECT track_id, MAX(track_version) track_version, path_id, path_version FROM paths_map WHERE track_id IN (" +
                            Joiner.on(",").join(tracks) +
                            ") AND track_id>=" + minvizfiltertrackcutoff + " AND track_id<=" + maxvizfiltertrackcutoff + " GROUP BY track_id) pmmax " +
                            " LEFT JOIN tracks ON (tracks.id=pmmax.track_id AND tracks.version=pmmax.track_version) " +
                            " LEFT JOIN selector_map ON (selector_map.target_id = pmmax.track_id and selector_map.target_version = pmmax.track_version) " +
                            " WHERE selector_map.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) +
                            " AND tracks.deleted=0" +
                            ") pmmaxclean " +
                        " LEFT JOIN path_points_map ON (pmmaxclean.path_id=path_points_map.path_id AND " +
                            "pmmaxclean.path_version=path_points_map.path_version) " +
                        " LEFT JOIN path_points ON (path_points_map.pp_id=path_points.id AND " +
                            "path_points_map.pp_version=path_points.version) " +
                        " WHERE path_points.zlfo<=" + vizfilter +
                        " ORDER BY pmmaxclean.track_id ASC, path_points_map.sequence_id ASC";

                final Uri uri3 = MasterContract.BASE_CONTENT_URI.buildUpon()
                        .appendQueryParameter("rawstatementsql", rawStatement)
                        .appendQueryParameter("rawstatementreturncursor", "true").build();

                // iterate over the rows in the result.
                Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri3, null, null, null, null);


                // The first row only seeds the previous point, and each later row closes a segment
                // with it.
                if (cursor.moveToNext()) {
                    new StringBuilder("Starting parsing cursor ").append(cursor.getCount());
                    int late6_pp1 = cursor.getInt(0);
                    int lone6_pp1 = cursor.getInt(1);
                    int eleme2_pp1 = cursor.getInt(2);
                    long track_id_pp1 = cursor.getLong(3);
                    long sequence_id_pp1 = cursor.getLong(4);
                    int mainlinemileagee5_pp1 = cursor.getInt(5);
                    while (cursor.moveToNext()) {
                        int late6_pp2 = cursor.getInt(0);
                        int lone6_pp2 = cursor.getInt(1);
                        int eleme2_pp2 = cursor.getInt(2);
                        long track_id_pp2 = cursor.getLong(3);
                        long sequence_id_pp2 = cursor.getLong(4);
                        int mainlinemileagee5_pp2 = cursor.getInt(5);

                        // A pair that spans a change of track is skipped, so no segment bridges
                        // two tracks.
                        if (track_id_pp1 == track_id_pp2) {
                            // Measures into tmp so restgt changes only when this segment beats the
                            // best so far.
                            distancePoint2SegmentMilesSpherical(late6_pp1, lone6_pp1, late6_pp2, lone6_pp2,
                                    tgt.mLate6, tgt.mLone6, tmp);

                            if (tmp[0] < restgt[0]) {
                                restgt[0] = tmp[0];
                                restgt[1] = tmp[1];
                                restgt[2] = tmp[2];
                                restgtll1.latlng.latitude = late6_pp1 / 1e6;
                                restgtll1.latlng.longitude = lone6_pp1 / 1e6;
                                restgtll1.eleme2 = eleme2_pp1;
                                restgtll1.seq_id = sequence_id_pp1;
                                restgtll1.track_id = track_id_pp1;
                                // Column 6 is read from the current row, which belongs to the same
                                // track as the previous row here.
                                restgtll1.track_version = cursor.getLong(6);
                                restgtll1.zoomLevelFirstOccurence = vizfilter;
                                restgtll1.mainlinemileagee5 = mainlinemileagee5_pp1;

                                restgtll2.latlng.latitude = late6_pp2 / 1e6;
                                restgtll2.latlng.longitude = lone6_pp2/ 1e6;
                                restgtll2.eleme2 = eleme2_pp2;
                                restgtll2.seq_id = sequence_id_pp2;
                                restgtll2.track_id = track_id_pp2;
                                restgtll2.track_version = cursor.getLong(6);
                                restgtll2.zoomLevelFirstOccurence = vizfilter;
                                restgtll2.mainlinemileagee5 = mainlinemileagee5_pp2;

                                // Later zoom levels only look at the best track.
                                minvizfiltertrackcutoff = track_id_pp1;
                                maxvizfiltertrackcutoff = track_id_pp1;
                            }
                        }

                        // Shifts the current point into the previous slot for the next segment.
                        late6_pp1 = late6_pp2;
                        lone6_pp1 = lone6_pp2;
                        eleme2_pp1 = eleme2_pp2;
                        track_id_pp1 = track_id_pp2;
                        sequence_id_pp1 = sequence_id_pp2;
                        mainlinemileagee5_pp1 = mainlinemileagee5_pp2;
                    }
                    new StringBuilder("Done parsing cursor ").append(cursor.getCount());
                }

                cursor.close();
            }

            // Logs the best exact match and the elapsed time.
            System.out.println("found best exact: " + restgt[0] + " " + restgtll1 + " " + restgtll2 + " time=" + watch);

		}


		LatLngE6 lle60;
        // These alias the same scratch objects as restgtll1 and restgtll2 and now hold the best
        // segment from whichever stage ran last.
        SegmentLatLng seg1 = this.restgtll1;
        SegmentLatLng seg2 = this.restgtll2;

        int late6 = tgt.mLate6;
        int lone6 = tgt.mLone6;
        // Projection of the target onto the segment, clamped to [0, 1].
        double u;
        // An exact match with an endpoint sets u directly without computing the projection.
        if (late6 == seg1.getLatE6() && lone6 == seg1.getLonE6()) {
            u = 0;
        } else if (late6 == seg2.getLatE6() && lone6 == seg2.getLonE6()) {
            u = 1;
        } else {
            // Uses the same flat projection as the SQL. For a segment from latitude 0 to 1000 with
            // equal longitudes and a target at latitude 250, u = 250000 / 1000000 = 0.25.
            double dx = Math.cos(toRadians(late6)) * (seg2.getLonE6() - seg1.getLonE6());
            double dy = seg2.getLatE6() - seg1.getLatE6();
            double px = Math.cos(toRadians(late6)) * (lone6 - seg1.getLonE6());
            double py = late6 - seg1.getLatE6();
            u = (px * dx + py * dy) / (1.0 * dx * dx + dy * dy);
        }

        // Clamps u so the foot point never lies beyond an end of the segment.
        if (u < 0) {
            u = 0;
        } else if (u > 1) {
            u = 1;
        }

        if ((late6 == seg1.getLatE6() && lone6 == seg1.getLonE6()) || ((late6 == seg2.getLatE6() && lone6 == seg2.getLonE6()))) {
            lle60 = new LatLngE6(late6, lone6);
        } else {
            // Interpolates the foot point; x holds the latitude and y the longitude. With u = 0.25
            // on the example segment the foot sits at latitude 250.
            int x = (int) (seg1.getLatE6() + (seg2.getLatE6() - seg1.getLatE6()) * u);
            int y = (int) (seg1.getLonE6() + u * (seg2.getLonE6() - seg1.getLonE6()));
            lle60 = new LatLngE6(x, y);
        }

		// Bearing from the nearest point on the trail to the target.
        double bearingfromtraile6 = initialBearing(lle60.mLate6, lle60.mLone6, tgt.mLate6, tgt.mLone6);
        double mileagae = 0;
        int elevme2attrail = 0;
        AltitudeDiff gainAtTrailMain = null;

        // Interpolates elevation by the fraction of the segment already covered. With ends at 1000
        // and 2000 and along-distances 0.1 and 0.3, the fraction is 0.25 and the result is 1250.
        elevme2attrail = (int) (seg1.eleme2 - (seg1.eleme2 - seg2.eleme2) * (restgt[1] / (restgt[1] + restgt[2])));

        // Checks the tags of the exact track version holding the nearest segment, needing value
        // "1", which is stricter than the substring match on keys used in the SQL filters.
        boolean mainTrail = isMainTrail(restgtll1.track_id, restgtll1.track_version);
        if (mainTrail) {
            // A zero stored mileage at either end means no stored value. Miles are then summed
            // from track id 0 up to this track's point through the cross-track branch of
            // milesAlongTrack, and the miles into the segment are added.
            if (restgtll1.mainlinemileagee5 == 0 || restgtll2.mainlinemileagee5 == 0){
                mileagae =  milesAlongTrack(0L, 0L, restgtll1.track_id, restgtll1.seq_id) + restgt[1];
            } else {
                // Interpolates the stored mileages, which are in units of 1e-5 mile. 1234500 and
                // 1244500 with u = 0.5 give 12.395 miles.
                u = (restgt[1] / (restgt[1] + restgt[2]));
                mileagae = 1e-5 * (restgtll1.mainlinemileagee5 + ((double) restgtll2.mainlinemileagee5 - restgtll1.mainlinemileagee5) * u);
            }
        } else {
            // Not a main trail.
            if (restgtll1.mainlinemileagee5 != 0 && restgtll2.mainlinemileagee5 != 0) {
                // The points still carry main trail mileages.
                u = (restgt[1] / (restgt[1] + restgt[2]));
                // Same interpolation as for a main trail, because both points carry stored
                // mileages even though the track is not tagged as a main trail.
                mileagae = 1e-5 * (restgtll1.mainlinemileagee5 + ((double) restgtll2.mainlinemileagee5 - restgtll1.mainlinemileagee5) * u);
            } else {
                // No main trail mileages - measure along this track.
                mileagae = restgt[1] +
                        milesAlongTrack(restgtll1.track_id, 0L, restgtll1.track_id, restgtll1.seq_id);

                SegmentLatLng modLl1 = new SegmentLatLng();
                modLl1.latlng = new LatLngMutable(restgtll1.latlng.latitude, restgtll1.latlng.longitude);
                modLl1.eleme2 = restgtll1.eleme2;
                modLl1.track_id = restgtll1.track_id;
                modLl1.track_version = restgtll1.track_version;
                modLl1.seq_id = 0l;
                modLl1.zoomLevelFirstOccurence = restgtll1.zoomLevelFirstOccurence;
                modLl1.color = restgtll1.color;
                modLl1.mainlinemileagee5 = restgtll1.mainlinemileagee5;

                // Only this branch sets gain and loss; in the other branches both are written as 0
                // below.
                gainAtTrailMain = new AltitudeDiff(0);
            }
        }


        // Remains "UNK" when the name query throws or returns no row.
        String shortName = "UNK";

        // Returns the track name with all tag keys joined by commas, grouped over every version of
        // the track.
        String sqlGetName = "SELECT name, group_concat(tags.k) ks, " +
                "MAX(version) FROM tracks " +
                "LEFT JOIN tags ON (tags.target_id=tracks.id AND tags.target_version=tracks.version) " +
                "WHERE tracks.id=" + restgtll1.track_id + " GROUP BY tracks.id";

        // Starts as an extra track and becomes a main one only if the joined keys contain one of
        // the three substrings, the same test the SQL LIKE filters apply.
        boolean tmpExtraTrack = true;
        final Uri nameUri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawstatementsql", sqlGetName)
                .appendQueryParameter("rawstatementreturncursor", "true")
                .build();

        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(nameUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                shortName = cursor.getString(0);

                final String tags = cursor.getString(1);
                if (!TextUtils.isEmpty(tags)) {
                    if (tags.contains("mt") ||
                            tags.contains("main_trail") ||
                            tags.contains("has_mileage_markers"))
                    {
                        tmpExtraTrack = false;
                    }

                }
            }

        } catch (Exception ex) {
            // name and tags stay at their defaults
        }

        // Final copy of the flag.
        final boolean extraTrack = tmpExtraTrack;

        // Create models out of the DB result
        final Mileage mileage = new Mileage()
                .setTrack_id(restgtll1.track_id);
        mileage.track_name = shortName;

        final Mileage trackMileage = mileage
                .setIsextratrack(extraTrack)
                .setSelector_id(mSelectorId)
                .setWalk_hash(0L)
                .setMileagee5((int) (mileagae * 1e5))
                .setMilesfromtraile5((int) (restgt[0] * 1e5))
                .setBearingfromtraile6((int) (bearingfromtraile6 * 1e6))
                .setElevme2attrail(elevme2attrail)
                .setElevgainme2attrail(gainAtTrailMain != null ? gainAtTrailMain.mGainMe2 : 0)
                .setElevlossme2attrail(gainAtTrailMain != null ? gainAtTrailMain.mLossMe2 : 0);

        // Pairs the record with the same name already stored in its track_name.
        MileageCalculatorResult ret = new MileageCalculatorResult(trackMileage, shortName);

        return ret;

	}


	/**
	 * Scratch state shared by every call on this instance. tmp holds the segment under test,
	 * restgt the best distance with its two along-segment distances, and restgtll1 and restgtll2
	 * the endpoints of the best segment.
	 */
	double[] tmp = new double[3];
	double[] restgt = new double[3];
    SegmentLatLng restgtll1 = new SegmentLatLng();
    SegmentLatLng restgtll2 = new SegmentLatLng();

    /**
     * Reads from preferences, not from a location service. It uses the simulated point when
     * SIMULATING_LOCATION_ONOFF is set, otherwise the last stored point, and gives 0 for any
     * missing key. The three at-trail elevation values always come from the LAST_ME keys.
     */
    public static LatLngE6Elev getCurrentLocation() {

        int late6;
        int lone6;
        int eleme2;

        if (SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {
            late6  = SP.getDef().getInt("SIMULATED_LOCATION_LATE6", 0);
            lone6  = SP.getDef().getInt("SIMULATED_LOCATION_LONE6", 0);
            eleme2 = SP.getDef().getInt("SIMULATED_LOCATION_ELEME2", 0);
        } else {
            late6  = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
            lone6  = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
            eleme2 = SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0);
        }

        int elevme2attrailmain = SP.getDef().getInt("LAST_ME_ELEVME2_AT_TRAIL_MAIN", 0);
        int elevgainme2attrailmain = SP.getDef().getInt("LAST_ME_ELEVGAINME2_AT_TRAIL_MAIN", 0);
        int elevlossme2attrailmain = SP.getDef().getInt("LAST_ME_ELEVLOSSME2_AT_TRAIL_MAIN", 0);

        return new LatLngE6Elev(late6, lone6, eleme2, elevme2attrailmain, elevgainme2attrailmain, elevlossme2attrailmain);
    }

    /**
     * True as soon as a tag of this exact version has key mt, main_trail or has_mileage_markers
     * with value "1"; a track with no tags, or only other tags, gives false.
     */
    private static boolean isMainTrail(long track_id, long track_version)
    {
        String sql = "SELECT k, v FROM tags WHERE tags.target_id=" + track_id + " AND tags.target_version=" + track_version;
        boolean ret = false;

        final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawstatementsql", sql)
                .appendQueryParameter("rawstatementreturncursor", "true")
                .build();

        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String k = cursor.getString(0);
                String v = cursor.getString(1);
                if ((k.equals("mt") && v.equals("1")) ||
                        (k.equals("main_trail") && v.equals("1")) ||
                        (k.equals("has_mileage_markers") && v.equals("1"))
                        ) {
                    ret = true;
                    break;
                } else {
                    ret = false;
                }
            }

        }

        return ret;
    }

    /**
     * Sums miles along trail points from point (aTrackId, aSeqId) to point (bTrackId, bSeqId),
     * counting elevation change, and returns a negative value when a lies after b.
     */
    private static double milesAlongTrack(long aTrackId, long aSeqId, long bTrackId, long bSeqId)
            throws ClassNotFoundException, SQLException
    {
        double mileagae = 0;

        // if we're going backwards (a later on the trail than b), swap the ends, then flip the sign.
        boolean reverse = false;
        // Puts the ends in order. For example, (5, 30) to (5, 10) is summed as (5, 10) to (5, 30)
        // and negated.
        if (aTrackId > bTrackId || aTrackId == bTrackId && aSeqId > bSeqId) {
            reverse = true;
            final long tmpSeq = bSeqId;
            final long tmpTrack = bTrackId;
            bSeqId = aSeqId;
            bTrackId = aTrackId;
            aSeqId = tmpSeq;
            aTrackId = tmpTrack;
        }

        String sql;

        // Same track: uses the latest version's points from aSeqId onward whose next point is at
        // most bSeqId. The loop reads only the first three columns, so distance accumulates
        // between consecutive A points.
        if (aTrackId == bTrackId) {

            /* Both ends are on the same track: take the segments between the two sequence ids. */

            sql = "SELECT " + "A.late6 alate6, A.lone6 alone6, A.eleme2 aeleme2, " + "B.late6 blate6, B.lone6 blone6, B.eleme2 beleme2 "
                    + "FROM "
                    + "( SELECT paths_map.track_id track_id, paths_map.track_version track_version, "
                    + "path_points_map.path_id path_id, path_points_map.path_version path_version, "
                    + "path_points_map.sequence_id, path_points.late6, path_points.lone6, path_points.eleme2 "
                    + "FROM path_points_map "
                    + "LEFT JOIN paths_map ON (paths_map.path_id=path_points_map.path_id AND paths_map.path_version=path_points_map.path_version) "
                    + "LEFT JOIN path_points ON (path_points_map.pp_id=path_points.id AND path_points_map.pp_version=path_points.version) "
                    + "WHERE paths_map.track_id=" + aTrackId
                    + " AND paths_map.track_version=(SELECT MAX(version) FROM tracks WHERE id=" + aTrackId + ") ) A "
                    + "LEFT JOIN path_points_map BM ON (BM.sequence_id = A.sequence_id+1 AND BM.path_id=A.path_id AND BM.path_version=A.path_version) "
                    + "LEFT JOIN path_points B ON (BM.pp_id=B.id AND BM.pp_version=B.version) "
                    + "WHERE BM.sequence_id IS NOT NULL AND A.sequence_id>=" + aSeqId +
                    " AND BM.sequence_id<=" + bSeqId + " " + "ORDER BY A.sequence_id ASC;";
        } else {
            /*
             * This simply checks all of the intermediate trails and all of the points on those trails to see if they should be included.
             */
            sql = "SELECT pp.late6, pp.lone6, pp.eleme2 FROM "
                    // Get all the trails from in between A and B
                    + "        (SELECT node_id, sequence_id FROM relation_members "
                    + "                LEFT JOIN "
                    + "                        (SELECT id, MAX(version) version FROM relations "
                    + "                                LEFT JOIN selector_map SM ON (SM.target_id=relations.id AND SM.target_version=relations.version) "
                    + "                                LEFT JOIN tags ON (tags.target_id=relations.id AND tags.target_version=relations.version) "
                    + "                                WHERE SM.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L)
                    + "                                 AND tags.k='type' AND tags.v='path' "
                    + "GROUP BY relations.id HAVING relations.deleted=0) rels "
                    + "                ON (relation_members.relation_id=rels.id AND relation_members.relation_version=rels.version) "
                    + "WHERE node_id>=" + aTrackId + " AND node_id<=" + bTrackId + " ORDER BY sequence_id ASC) RM "
                    // Get the ID and version of the max version of the track
                    + "LEFT JOIN "
                    + "(SELECT id, MAX(version) version FROM tracks GROUP BY id) "
                    + "tmax ON (tmax.id=RM.node_id) "
                    // Get the paths of this max version of the track
                    + "LEFT JOIN paths_map pm ON (pm.track_id=tmax.id AND pm.track_version=tmax.version) "
                    // Get the points of the latest path of this version of the track
                    + "LEFT JOIN path_points_map ppm ON (ppm.path_id=pm.path_id AND ppm.path_version=pm.path_version) "
                    + "LEFT JOIN path_points pp ON (ppm.pp_id=pp.id AND ppm.pp_version=pp.version) "
                    + "WHERE pp.zlfo<=16 "
                    // On the track of A start at A's sequence id
                    + "AND ppm.sequence_id "
                    + ">=CAST((CASE WHEN RM.node_id=" + aTrackId + " THEN " + aSeqId + " ELSE -9999999999 END) AS INTEGER) " +
                    // On the track of B stop before B's sequence id
                    "AND ppm.sequence_id <=CAST((CASE WHEN RM.node_id=" + bTrackId + " THEN " + bSeqId + " ELSE  9999999999 END) AS INTEGER) -1 " +
                    // Order the points along the trail.
                    "ORDER BY RM.sequence_id, ppm.sequence_id;";
        }

        Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawstatementsql", sql)
                .appendQueryParameter("rawstatementreturncursor", "true")
                .build();

        // The first row only seeds the previous point, so one row or none yields 0 miles.
        int lastlate6 = 0;
        int lastlone6 = 0;
        int lasteleme2 = 0;
        boolean firstpt = true;

        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {

            // iterate over the rows in the result. At each row calculate the distance.
            while (cursor != null && cursor.moveToNext()) {
                int late6 = cursor.getInt(0);
                int lone6 = cursor.getInt(1);
                int eleme2 = cursor.getInt(2);
                if (firstpt) {
                    lastlate6 = late6;
                    lastlone6 = lone6;
                    lasteleme2 = eleme2;
                    firstpt = false;
                    continue;
                }
                // Uses the cosine of the mean latitude of the two points, with each latitude
                // halved by integer division before adding.
                double coslat = Math.cos(toRadians(lastlate6 / 2 + late6 / 2));
                double latdist = toRadians(late6 - lastlate6); // In radians
                double lonollimit = toRadians(lone6 - lastlone6);

                // Flat-earth step length in miles. A latitude step of 1000 microdegrees gives
                // 1.745e-5 radians times 3958.761, about 0.069 miles.
                double dx = 3958.761 * Math.sqrt(coslat * (lonollimit * lonollimit * coslat) + latdist * latdist);
                // Elevation is in hundredths of a meter; 0.01 turns it into meters and dividing by
                // 1609.344 into miles, so 500 becomes about 0.0031 miles of climb.
                double dz = (eleme2 - lasteleme2) * .01 / 1609.344f;
                mileagae += Math.sqrt(dx * dx + dz * dz);

                lastlate6 = late6;
                lastlone6 = lone6;
                lasteleme2 = eleme2;

            }
        }

        System.out.println("Miles along track=" + mileagae * (reverse ? -1 : 1));
        // The sign is flipped when the ends were swapped.
        return mileagae * (reverse ? -1 : 1);
    }

	/**
	 * Calculates distance between two points.
	 * <p>
	 * @return distance in Miles
	 */

	public static double distanceMilesSpherical(Location lt1, Location loc2){
		// Set R, the earth's radius in some logical distance units.
		// We use miles here, but this is the only statement you should have to change in order to use other earth-related distance units.
		final double R = 3958.761;

		// Convert stuff to logical radian format.
		double dLat = toRadians(loc2.getLatitude() - lt1.getLatitude());
		double dLon = toRadians(loc2.getLongitude() - lt1.getLongitude());
		double lat1 = toRadians(lt1.getLatitude());
		double lat2 = toRadians(loc2.getLatitude());

		// a = sin²(dLat/2) + cos(lat1)*cos(lat2) * sin²(dLon/2)
		// c = 2 * atan2(√a, √(1−a))
		// d = R * c
		// where dLat and dLon are the differences between the coordinates
		// R is radius of the earth
		double a =
				Math.sin(dLat / 2) * Math.sin(dLat / 2) +
						Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R * c;

		return Math.abs(d);
	}

    /**
     * Radius in miles shared by the microdegree distance method and the point-to-segment routine.
     */
    private static double R = 3958.761;

    /**
	 * Calculates distance between two points.
	 * <p>
	 * @return distance in Miles
	 */
	public static double distanceMilesSpherical(int late1_6, int lone1_6, int late2_6, int lone2_6){
		// Convert stuff to logical radian format.
		double dLat = toRadians(late2_6 - late1_6);
		double dLon = toRadians(lone2_6 - lone1_6);
		double lat1 = toRadians(late1_6);
		double lat2 = toRadians(late2_6);

		// a = sin²(dLat/2) + cos(lat1)*cos(lat2) * sin²(dLon/2)
		// c = 2 * atan2(√a, √(1−a))
		// d = R * c
		// where dLat and dLon are the differences between the coordinates
		// R is radius of the earth
		double a =
				Math.sin(dLat / 2) * Math.sin(dLat / 2) +
						Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R * c;

		return Math.abs(d);
	}

	/**
	 * Converts degrees times 1e6 to radians.
	 */
	private static double toRadians(int valE6){
		return 2 * Math.PI * ((double)valE6)/1e6/360;
	}

	/**
	 * Converts degrees to radians.
	 */
	private static double toRadians(double val){
		return 2 * Math.PI * val / 360;
	}

	/**
	 * Calculates the initial bearing from latlon1 to latlon2.
	 * <p>
	 * @return bearing in degrees.
	 */
	private static double initialBearing(int late1_6, int lone1_6, int late2_6, int lone2_6){
		// Convert stuff to logical radian format.
		double lon1 = toRadians(lone2_6-lone1_6);
		double lat1 = toRadians(late1_6);
		double lat2 = toRadians(late2_6);

		// bearing, clockwise from due north = atan2(
		// sin(Long2-Long1)cos(Lat2),
		// cos(Lat1)sin(Lat2)-sin(Lat1)cos(Lat2)cos(Long2-Long1) )
		// where:
		// Lat1, Long1 is the start point, Lat2, Long2 the end point.
		// sin = sine, cos = cosine
		double vary = Math.sin(lon1)*Math.cos(lat2);
		double varx = Math.cos(lat1)*Math.sin(lat2)-Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon1);
		double ang = Math.atan2(vary, varx);

		// Convert from radians into degrees and return the ret.
		return ang/(2*Math.PI)*360;
	}
	/**
	 * Calculates distance between a given point and a line segment.
	 * <p>
	 * Writes into res the distance in miles, the miles from the first end
	 * of the segment and the miles from its second end.
	 */
	private static void distancePoint2SegmentMilesSpherical(int seg1late6, int seg1lone6, int seg2late6, int seg2lone6, int late6, int lone6, final double[] res){

		/*
		 * It can be just the distance to one of the points of the segment.
		 * It can be a shortest to a line connecting the two points.
		 * In that case we need to distinguish two cases:
		 * 1) There is no segment that is perpendicular to the given line and
		 * that also passes through the given point.
		 * 2) There is such a segment and we need to calculate the distance to it.
		 */

		double b12 = toRadians(initialBearing(seg1late6, seg1lone6, seg2late6, seg2lone6));
		double b13 = toRadians(initialBearing(seg1late6, seg1lone6, late6, lone6));

		// Dividing by R gives angular distances in radians, which the trigonometric identities
		// below need.
		double d13 = distanceMilesSpherical(seg1late6, seg1lone6, late6, lone6) / R;
		double dxt = Math.abs(Math.asin(Math.sin(d13)*Math.sin(b13-b12))) * R;

		double d23 = distanceMilesSpherical(seg2late6, seg2lone6, late6, lone6) / R;
		// Spherical Pythagoras: cos(d13) = cos(d1T) * cos(dxt / R), solved for the along-track
		// distance from each end.
		double d1T = Math.abs(Math.acos(Math.cos(d13)/Math.cos(dxt/R)))*R;
		double d2T = Math.abs(Math.acos(Math.cos(d23)/Math.cos(dxt/R)))*R;
		final double d12 = distanceMilesSpherical(seg1late6, seg1lone6, seg2late6, seg2lone6);

		// A sum that matches within 1e-6 miles means the foot lies between the ends; otherwise one
		// along-track distance exceeds the segment length.
		if (Math.abs(d12 - d1T - d2T) < 1e-6){
			res[0] = dxt;
			res[1] = d1T;
			res[2] = d2T;
		} else {
			double d13milesSpherical = distanceMilesSpherical(seg1late6, seg1lone6, late6, lone6);
			double d23milesSpherical = distanceMilesSpherical(seg2late6, seg2lone6, late6, lone6);

			// res[0] is the distance to one of the end points
			if (d1T < d2T){
				res[0] = d13milesSpherical;
				res[1] = 0.0f;
				res[2] = d12;
			} else {
				res[0] = d23milesSpherical;
				res[1] = d12;
				res[2] = 0.0f;
			}
		}
	}

    /**
     * Non-static inner class, so each result keeps a reference to the calculator that built it; it
     * pairs the Mileage record with the track name.
     */
    public final class MileageCalculatorResult {
        public final Mileage mileage;
        public final String shortName;

        MileageCalculatorResult(Mileage mileage, String shortName) {
            this.mileage = mileage;
            this.shortName = shortName;
        }
    }
}
