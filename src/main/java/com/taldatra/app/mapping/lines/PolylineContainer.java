/*
 * Loads the selected trail's tracks and their path points on a background task, and keeps one map
 * polyline per track in step with them. loadAsync starts a RouteLoader for the camera's zoom,
 * rounded up. When it finishes, on the main thread, its tracks replace mTracks and its path point
 * ids are merged into mPathPointIds. A PutLinesOnMap update is then queued, and
 * ApplyNewestLinesWhenSettled runs only the newest queued update once the camera has been still
 * for 500 ms. mLoader tracks at most one load; requests made meanwhile set mQueueReload, which
 * starts one forced load when it ends. Highlighting swaps a track's polyline for one in another
 * color, and isLocationOnPath maps a tap to the nearest line segment.
 */
package com.taldatra.app.mapping.lines;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.LineType;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws the selected trail's tracks on the map, one polyline per track, with as many of a track's
 * path points as the zoom shows (those whose zoom level of first occurrence is not above it). Lines
 * load in the background and are put on the map once the camera has settled. A track's line has the
 * track's "color" tag, else the tracks color; a highlighted track is drawn in the highlight color.
 */
public final class PolylineContainer {

    /**
     * Marks that no track is highlighted; removeHighlighting looks it up in mTracks and finds
     * nothing unless a track has this id.
     */
    private static final long NONE = Long.MIN_VALUE;

    final GoogleMap mGoogleMap;
    /**
     * Read only for lastCameraChangeTime, which decides when a queued line update may be applied.
     */
    final MyMapViewWithLoading mMyMapView;
    /** the lines on the map, by track id */
    public final LongSparseArray<Polyline> mPolylineArray = new LongSparseArray<>();
    /** the tracks of the lines, by track id */
    public LongSparseArray<TrackExtended> mTracks = new LongSparseArray<>();
    /** line updates waiting for the camera to settle; only the newest is applied */
    final List<Runnable> mRunnableQueue = new ArrayList<>();

    /**
     * Path point ids by track id, in the same order as that track's line points. Each finished
     * load adds or overwrites entries. Because the line on the map may still show an older load's
     * points, isLocationOnPath uses them only when the counts match.
     */
    private final LongSparseArray<long[]> mPathPointIds = new LongSparseArray<>();
    private final int mColorTrack;
    private final int mColorHighlighted;
    /**
     * The load under way, or null when none is; onPostExecute, onCancelled and abandonAndRestart
     * clear it.
     */
    private RouteLoader mLoader;
    /**
     * Set when a load is asked for while another runs; onPostExecute then starts one forced load.
     */
    private boolean mQueueReload;
    /**
     * Zoom of the last load started. -1 matches no camera zoom, which rounds up to 0 or more, so
     * the first loadAsync after clearAll loads even without force.
     */
    private int mLoadedZoom = -1;
    private long mHighlightedTrackId = NONE;

    public PolylineContainer(final Context context, final GoogleMap googleMap, final MyMapViewWithLoading myMapView) {
        mGoogleMap = googleMap;
        mMyMapView = myMapView;
        mColorTrack = context.getResources().getColor(R.color.theme_tint_tracks_temp);
        mColorHighlighted = context.getResources().getColor(R.color.track_on_map_highlighted);
    }

    /**
     * Loads the lines for the current zoom.
     * @param force load even if the lines of this zoom are loaded already
     */
    public final void loadAsync(final boolean force) {
        // When the preference turns track lines off, nothing loads; lines already on the map stay.
        if (!SP.getDef().getBoolean("FILTER_TRACKS_ON_OFF", true)) {
            return;
        }
        final CameraPosition camera = mGoogleMap.getCameraPosition();
        // For example, camera zoom 12.3 gives 13, so points with zlfo up to 13 are loaded; exactly
        // 12.0 gives 12. A missing camera counts as zoom 0.
        final int zoom = camera == null ? 0 : (int) Math.ceil(camera.zoom);
        if (mLoader != null) {
            // While a load runs, only note that another is needed. For example, while zoom 13
            // loads and the camera is now at 14, this sets mQueueReload.
            mQueueReload |= force || zoom != mLoadedZoom;
            return;
        }
        if (!force && zoom == mLoadedZoom) {
            return;
        }
        // Set before the load finishes, so the check above compares later requests with the zoom
        // being loaded.
        mLoadedZoom = zoom;
        mLoader = new RouteLoader(zoom);
        mLoader.executeOnThreadGroup(ThreadGroup.TRACK_LOADER);
    }

    /** Drops the load under way and loads again. */
    public final void abandonAndRestart() {
        // mLoader is set to null right after cancel. Its onCancelled then sees that it is no
        // longer the current loader and leaves the new loader in place.
        if (mLoader != null) {
            mLoader.cancel(true);
            mLoader = null;
        }
        mQueueReload = false;
        // Updates queued by earlier loads are dropped, so none of them can reach the map after the
        // restart.
        mRunnableQueue.clear();
        loadAsync(true);
    }

    /** Takes all lines off the map. */
    public final void clearAll() {
        // mTracks and mPathPointIds keep their entries. Only the polylines and the queue are
        // cleared.
        for (int i = 0; i < mPolylineArray.size(); i++) {
            mPolylineArray.valueAt(i).remove();
        }
        mPolylineArray.clear();
        mRunnableQueue.clear();
        mHighlightedTrackId = NONE;
        mLoadedZoom = -1;
    }

    public final void highlightTrack(final long trackId) {
        // The previously highlighted track goes back to its own color first. The new id is kept
        // only if the track has both a line and a track entry.
        removeHighlighting();
        if (redraw(trackId, mColorHighlighted)) {
            mHighlightedTrackId = trackId;
        }
    }

    public final void removeHighlighting() {
        final TrackExtended track = mTracks.get(mHighlightedTrackId);
        if (track != null) {
            // Redraws in the track's stored color, which comes from its "color" tag or the tracks
            // color.
            redraw(mHighlightedTrackId, track.mColor);
        }
        mHighlightedTrackId = NONE;
    }

    /** Draws a track's line again in another color. */
    private boolean redraw(final long trackId, final int color) {
        // Returns false when the track has no line or no track entry, so highlighting a track that
        // is not drawn changes nothing.
        final Polyline polyline = mPolylineArray.get(trackId, null);
        final TrackExtended track = mTracks.get(trackId);
        if (polyline == null || track == null) {
            return false;
        }
        // The new line, with the same points, is added before the old one is removed, and it
        // replaces it under the same track id.
        mPolylineArray.put(trackId, mGoogleMap.addPolyline(lineOptions(polyline.getPoints(), track, color)));
        polyline.remove();
        return true;
    }

    static PolylineOptions lineOptions(final List<LatLng> points, final TrackExtended track, final int color) {
        final PolylineOptions options = new PolylineOptions();
        // Extra tracks are drawn 3 units wide and others 5, times the screen density; at density 2
        // that is 6 and 10 pixels.
        options.real.addAll(points).color(color).width((track.mIsExtraTrack ? 3f : 5f) * MainActivity.sDensity).clickable(true);
        return options;
    }

    /**
     * Finds the line nearest a point of the screen.
     * @param maxDistancePx2 the squared distance in pixels within which a line counts
     * @return the track, the point on its line nearest the location and the path points on either
     * side, or null if no line is near enough
     */
    public final TrackClickResponse isLocationOnPath(final Projection projection, final LatLng location, final double maxDistancePx2) {
        // Works in screen pixels: the tap and every line point are projected, so the distance
        // limit is independent of zoom.
        final Point click = projection.toScreenLocation(location);
        // Starts at the limit, so only segments within maxDistancePx2 can match; after that, each
        // match narrows the limit to the best distance so far.
        double best = maxDistancePx2;
        TrackClickResponse ret = null;
        for (int i = 0; i < mPolylineArray.size(); i++) {
            final long trackId = mPolylineArray.keyAt(i);
            final Polyline polyline = mPolylineArray.valueAt(i);
            final List<LatLng> points = polyline.getPoints();
            final long[] ids = mPathPointIds.get(trackId);
            // Lines whose track is missing from the latest mTracks are skipped, for example lines
            // from an older load that has not been replaced yet.
            if (points == null || mTracks.get(trackId) == null) {
                continue;
            }
            // a is null only for an empty line, and then the segment loop does not run.
            Point a = points.isEmpty() ? null : projection.toScreenLocation(points.get(0));
            for (int j = 1; j < points.size(); j++) {
                final Point b = projection.toScreenLocation(points.get(j));
                final double dx = b.x - a.x;
                final double dy = b.y - a.y;
                final double len2 = dx * dx + dy * dy;
                // t is the fraction along segment a to b of the tap's projection, clamped to 0 to
                // 1 so the nearest point stays on the segment; a zero-length segment uses a.
                // Example: a=(0,0), b=(10,0), tap=(4,3) gives len2=100, t=0.4, s=(4,0), d2=9.
                final double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((click.x - a.x) * dx + (click.y - a.y) * dy) / len2));
                final double sx = a.x + t * dx;
                final double sy = a.y + t * dy;
                final double d2 = (click.x - sx) * (click.x - sx) + (click.y - sy) * (click.y - sy);
                // With <=, a later segment at an equal distance replaces an earlier one.
                if (d2 <= best) {
                    best = d2;
                    // The nearest point is rounded to whole pixels and projected back to a map
                    // position.
                    final LatLng snapped = projection.fromScreenLocation(new Point((int) Math.round(sx), (int) Math.round(sy)));
                    // The ids of the segment's two end points are used only when the id array
                    // lines up with the line's points; otherwise both are 0.
                    final boolean idsMatch = ids != null && ids.length == points.size();
                    ret = new TrackClickResponse(polyline, snapped, 0, mTracks.get(trackId),
                            idsMatch ? ids[j - 1] : 0, idsMatch ? ids[j] : 0);
                }
                a = b;
            }
        }
        return ret;
    }

    /** The lines of one load: per track id, its track, its line and its path point ids. */
    static final class Lines {
        /**
         * Filled on the background thread and handed to the main thread in onPostExecute. Only
         * tracks with at least two loaded points appear.
         */
        final LongSparseArray<TrackExtended> mTracks = new LongSparseArray<>();
        final LongSparseArray<PolylineOptions> mOptions = new LongSparseArray<>();
        final LongSparseArray<long[]> mPathPointIds = new LongSparseArray<>();
    }

    public final class RouteLoader extends ThreadPoolAsyncTask<Void, Void, Lines> {
        private final int mZoom;

        RouteLoader(final int zoom) {
            mZoom = zoom;
        }

        final PolylineContainer getContainer() {
            return PolylineContainer.this;
        }

        @Override
        protected Lines doInBackground(final Void... params) {
            // Reads the selected trail's tracks, then loads each track's points at mZoom.
            final Lines lines = new Lines();
            final String tracksQuery = "SELECT t.id id, t.version version, t.name name, t.swlate6 swlate6, t.swlone6 swlone6, "
                    + "t.nelate6 nelate6, t.nelone6 nelone6, group_concat(tags.k,\"\u001f\") ks, group_concat(tags.v,\"\u001f\") vs "
                    + "FROM (SELECT id, MAX(version) version, name, swlate6, swlone6, nelate6, nelone6, deleted FROM tracks GROUP BY id HAVING deleted=0) t "
                    + "JOIN selector_map sm ON (sm.target_id=t.id AND sm.target_version=t.version AND sm.selector_id="
                    + SP.getDef().getLong("SELECTED_TRAIL", 3L) + ") "
                    + "LEFT JOIN tags ON (tags.target_id=t.id AND tags.target_version=t.version) GROUP BY t.id";
            try (Cursor c = query(tracksQuery)) {
                // A cancelled load stops between tracks.
                while (c != null && c.moveToNext() && !isCancelled()) {
                    final Track track = new Track().setId(c.getLong(0)).setVersion(c.getLong(1));
                    track.setName(c.getString(2));
                    track.setSwlate6(c.getInt(3)).setSwlone6(c.getInt(4)).setNelate6(c.getInt(5)).setNelone6(c.getInt(6));
                    final List<Tag> tags = Attributes.getInstance().getTags(c.getString(7), c.getString(8));
                    // A track counts as extra, and so gets the thinner line, when it has none of
                    // the keys mt, main_trail and has_mileage_markers.
                    final boolean isExtra = !TagUtils.containsKey(tags, "mt") && !TagUtils.containsKey(tags, "main_trail")
                            && !TagUtils.containsKey(tags, "has_mileage_markers");
                    final Optional<Integer> color = TagUtils.getIntByKey(tags, "color");
                    final TrackExtended te = new TrackExtended(track, color.isPresent() ? color.get() : mColorTrack,
                            LineType.SOLID, false, isExtra);
                    loadLine(te, lines);
                }
            } catch (final SQLException e) {
                // the tracks stay as they are
            }
            // After an SQLException, the tracks read before it are what this load returns.
            return lines;
        }

        private void loadLine(final TrackExtended track, final Lines lines) {
            // Points of all paths of this track version, limited to those whose zlfo is not above
            // the zoom, in sequence order.
            final String pointsQuery = "SELECT pp.id, pp.late6, pp.lone6 FROM paths_map pm "
                    + "JOIN path_points_map ppm ON (ppm.path_id=pm.path_id AND ppm.path_version=pm.path_version) "
                    + "JOIN path_points pp ON (pp.id=ppm.pp_id AND pp.version=ppm.pp_version) "
                    + "WHERE pm.track_id=" + track.id + " AND pm.track_version=" + track.version
                    + " AND pp.zlfo<=" + mZoom + " ORDER BY ppm.sequence_id ASC";
            final List<LatLng> points = new ArrayList<>();
            final List<Long> ids = new ArrayList<>();
            try (Cursor c = query(pointsQuery)) {
                while (c != null && c.moveToNext()) {
                    ids.add(c.getLong(0));
                    // Coordinates are stored in millionths of a degree; for example, 47123456
                    // becomes 47.123456.
                    points.add(new LatLng(c.getInt(1) / 1E6, c.getInt(2) / 1E6));
                }
            }
            // Fewer than two points make no segment, so the track gets no entry. PutLinesOnMap
            // then removes any line it had.
            if (points.size() < 2) {
                return;
            }
            final long[] idArray = new long[ids.size()];
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = ids.get(i);
            }
            lines.mTracks.put(track.id, track);
            lines.mPathPointIds.put(track.id, idArray);
            lines.mOptions.put(track.id, lineOptions(points, track, track.mColor));
        }

        private Cursor query(final String sql) {
            final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
            // Runs the SQL through the master provider's rawquery parameter. A null cursor is read
            // as no rows by both loops.
            return MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
        }

        @Override
        protected void onPostExecute(final Lines lines) {
            // Cleared first, so the loadAsync below can start a new load.
            mLoader = null;
            // Tracks are replaced at once, while the lines on the map change only when the queued
            // update runs.
            mTracks = lines.mTracks;
            for (int i = 0; i < lines.mPathPointIds.size(); i++) {
                mPathPointIds.put(lines.mPathPointIds.keyAt(i), lines.mPathPointIds.valueAt(i));
            }
            // Each finished load queues one update and posts one settle check; only the newest
            // update is applied.
            mRunnableQueue.add(new PutLinesOnMap(this, lines.mOptions));
            MainActivity.sUiHandler.post(new ApplyNewestLinesWhenSettled(this));
            if (mQueueReload) {
                // The queued reload is forced, since a new zoom or a forced load was asked for.
                mQueueReload = false;
                loadAsync(true);
            }
        }

        @Override
        protected void onCancelled(final Lines lines) {
            // Only the current loader is cleared; abandonAndRestart may already have started a new
            // one.
            if (mLoader == this) {
                mLoader = null;
            }
        }
    }

    static final class PutLinesOnMap
            implements Runnable {
        final PolylineContainer.RouteLoader routeLoader;
        final LongSparseArray newLines;

        PutLinesOnMap(PolylineContainer.RouteLoader routeLoader, LongSparseArray newLines) {
            this.routeLoader = routeLoader;
            this.newLines = newLines;
        }

        /**
         * Brings the map in line with one load. Existing lines get the new points only when the
         * point lists differ, and their color and width stay as they are, so a highlighted line
         * stays highlighted. Tracks without a line get a new polyline. Lines whose track is not in
         * this load are removed.
         */
        @Override
        public final void run() {
            PolylineContainer container = routeLoader.getContainer();
            int size;
            int index;
            size = newLines.size();
            for (index = 0; index < size; index++) {
                long trackId = newLines.keyAt(index);
                PolylineOptions options = (PolylineOptions) newLines.valueAt(index);
                Polyline existingPoly = container.mPolylineArray.get(trackId, null);
                if (existingPoly != null) {
                    List<LatLng> existingPoints;
                    List<LatLng> newPoints;
                    boolean samePoints;
                    boolean allMatched;
                    allMatched = true;
                    existingPoints = existingPoly.getPoints();
                    newPoints = options.real.getPoints();
                    // only replace the points when they actually changed
                    if (existingPoints == null && newPoints == null)
                        samePoints = true;
                    else if (existingPoints == null || newPoints == null)
                        samePoints = false;
                    else if (existingPoints.size() != newPoints.size()) {
                        samePoints = false;
                    } else {
                        int pointCount = existingPoints.size();
                        int pointIndex = 0;
                        do {
                            // samePoints ends true only when every point pair has matched and the
                            // index has passed the last point.
                            samePoints = allMatched;
                            if (pointIndex >= pointCount)
                                break;
                            LatLng existingPoint = existingPoints.get(pointIndex);
                            LatLng newPoint = newPoints.get(pointIndex);
                            if (existingPoint.latitude != newPoint.latitude || existingPoint.longitude != newPoint.longitude) {
                                samePoints = false;
                                break;
                            }
                            pointIndex++;
                        } while (true);
                    }
                    if (!samePoints)
                        existingPoly.setPoints(options.real.getPoints());
                } else {
                    Polyline newPoly = container.mGoogleMap.addPolyline(options);
                    container.mPolylineArray.put(trackId, newPoly);
                }
            }

            // Ids are collected first and removed afterwards, so the sparse array is not changed
            // while its indexes are walked.
            Set<Long> trackIdsToRemove = new HashSet<>();
            int polylineCount = container.mPolylineArray.size();
            for (index = 0; index < polylineCount; index++)
                if (newLines.get(container.mPolylineArray.keyAt(index), null) == null)
                    trackIdsToRemove.add(Long.valueOf(container.mPolylineArray.keyAt(index)));

            for (Long trackIdToRemove : trackIdsToRemove)
                {
                    Polyline polylineToRemove = container.mPolylineArray.get(trackIdToRemove.longValue(), null);
                    polylineToRemove.remove();
                    container.mPolylineArray.delete(trackIdToRemove.longValue());
                }


            return;
        }
    }

    static final class ApplyNewestLinesWhenSettled
            implements Runnable {
        final PolylineContainer.RouteLoader routeLoader;

        ApplyNewestLinesWhenSettled(PolylineContainer.RouteLoader routeLoader) {
            this.routeLoader = routeLoader;
        }

        @Override
        public final void run() {
            // Every finished load posts one of these. The first to find the camera settled runs
            // the newest update and clears the queue; later ones find it empty and stop.
            PolylineContainer container = routeLoader.getContainer();
            if (container.mRunnableQueue.size() == 0) {
                return;
            }
            // run only the newest queued update once the camera has been still for 500 ms, else check again later
            if (System.currentTimeMillis() - container.mMyMapView.lastCameraChangeTime > 500L) {
                // Older queued updates are skipped, since the newest one replaces every line
                // anyway.
                container.mRunnableQueue.get(-1 + container.mRunnableQueue.size()).run();
                container.mRunnableQueue.clear();
                return;
            } else {
                MainActivity.sUiHandler.postDelayed(this, 100L);
                return;
            }
        }
    }
}
