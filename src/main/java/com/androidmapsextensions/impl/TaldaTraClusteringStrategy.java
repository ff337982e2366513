/*
 * Keeps every map marker's shown state in step with the current zoom and a per-group rendering
 * order. Adding, removing, updating or changing the visibility of markers collects the cluster
 * groups they touch and calls recluster. recluster first applies an order read from disk, then
 * computes the touched groups on one background task, using a snapshot of the markers. On the main
 * thread the result is merged, shown state is applied again and a copy is persisted. The marker
 * list, the order map, the set of pending groups and the single running task are shared state, and
 * each new recluster cancels the task that is still running.
 */
package com.androidmapsextensions.impl;

import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.androidmapsextensions.clusterer.TaldaTraClusterer;
import com.google.common.collect.TreeMultimap;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.Datatype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clustering of the map's markers: for each cluster group, {@link TaldaTraClusterer} gives every
 * marker the zoom range in which it is shown, so that shown markers do not overlap (towns below the
 * cutoff zoom, then the markers that have parents, then the others, each by map priority). The
 * rendering order is kept per cluster group, persisted with {@link RenderingOrder}, and each marker
 * is shown or hidden by the current zoom. Markers of cluster group -1 are not clustered. A point's
 * map priority and icon come from its attributes under the active filters.
 *
 * Zoom values are stored as 1000 * the map's zoom level. Called on the main thread.
 */
public final class TaldaTraClusteringStrategy implements ClusteringStrategy {

    /**
     * Zoom 11 on the 1000-scale. Towns are placed only up to this value, child markers never start
     * below it, and single markers left over after the third pass all start at it.
     */
    private static final int CUTOFF_ZOOM = 11000;

    /**
     * Holds every marker handed in, visible or not. Because the list is copy-on-write, each
     * iteration sees a fixed snapshot, and that includes the persist task, which holds this same
     * list on another thread.
     */
    final List<DelegatingMarker> fullMarkerList = new CopyOnWriteArrayList<DelegatingMarker>();
    /**
     * Maps each cluster group to a pair of maps keyed by marker optionalId: the zoom at which the
     * marker starts to show (first, inclusive) and the zoom at which it stops (second, exclusive),
     * both times 1000. recluster can replace the whole map with the order read from disk;
     * otherwise it is updated group by group.
     */
    LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> renderingOrderForClusterGroup = new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();

    /**
     * The current zoom times 1000; for example 11.5F is stored as 11500.
     */
    private int mZoom = 0;
    /**
     * Groups still waiting to be computed. A group leaves this set only when a task that computed
     * it finishes, so the groups of a cancelled task are carried over to the next run.
     */
    private final Set<Long> mClusterGroupsToCompute = new HashSet<Long>();
    /**
     * The one reclustering task in flight, or null when none is running.
     */
    private AsyncTask mReclusterTask = null;

    @Override
    public final void onZoomChange(float zoom) {
        // The cast truncates, so 10.9999F gives 10999, which is still below CUTOFF_ZOOM.
        mZoom = (int) (zoom * 1000);
        refreshAll();
    }

    @Override
    public final void bulkAddRemoveUpdate(List<DelegatingMarker> added, List<DelegatingMarker> removed,
                                          List<DelegatingMarker> updated) {
        // The active filters are read once for the whole batch.
        final Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
        for (DelegatingMarker marker : added) {
            // Only non-town points that have attributes get a new icon and priority. This runs
            // before the markers join fullMarkerList, so the clustering below already sees the new
            // priority.
            if (marker.datatype == Datatype.POINT && !marker.isTown && marker.attributeSet != null) {
                Attributes.setIconAndMapPriority(marker, tagList);
            }
        }
        // Removal comes before addition, so a marker passed in both lists stays in the list.
        fullMarkerList.removeAll(removed);
        fullMarkerList.addAll(added);
        final Set<Long> clusterGroupsTouched = new HashSet<Long>();
        // Removed and added markers touch their group only when they are visible, because
        // computeRenderingOrder skips hidden markers. Updated markers always touch theirs.
        for (DelegatingMarker marker : removed) {
            if (marker.visible) {
                clusterGroupsTouched.add(marker.clusterGroup);
            }
        }
        for (DelegatingMarker marker : added) {
            if (marker.visible) {
                clusterGroupsTouched.add(marker.clusterGroup);
            }
        }
        for (DelegatingMarker marker : updated) {
            clusterGroupsTouched.add(marker.clusterGroup);
        }
        // The set may contain group -1, which recluster drops.
        recluster(clusterGroupsTouched);
    }

    @Override
    public final void onVisibilityChange(List<DelegatingMarker> changed) {
        // Any change of visibility touches the group, since it changes which markers take part in
        // that group's order.
        final Set<Long> clusterGroupsTouched = new HashSet<Long>();
        for (DelegatingMarker marker : changed) {
            clusterGroupsTouched.add(marker.clusterGroup);
        }
        recluster(clusterGroupsTouched);
    }

    @Override
    public final void bulkRefreshIconsWithFilter(Collection<Integer> tagList) {
        // Only icons and priorities change here; nothing is reclustered, so the rendering order
        // stays as it is until the next recluster.
        for (DelegatingMarker marker : fullMarkerList) {
            if (marker.datatype == Datatype.POINT && !marker.isTown && marker.attributeSet != null) {
                Attributes.setIconAndMapPriority(marker, tagList);
            }
        }
    }

    /** The marker keeps its place in the rendering order under its new id */
    @Override
    public final void onOptionalIdChange(DelegatingMarker marker, long oldId) {
        // The entry under the old id is kept as well. Nothing is copied when no start zoom is
        // known for the old id.
        final Pair<LongSparseArray<Integer>, LongSparseArray<Integer>> order = renderingOrderForClusterGroup.get(marker.clusterGroup, null);
        if (order != null && order.first.get(oldId, null) != null) {
            order.first.put(marker.optionalId, order.first.get(oldId));
            order.second.put(marker.optionalId, order.second.get(oldId));
        }
    }

    @Override
    public final Pair<Float, Float> getMinMaxZoomRenderedForMarker(DelegatingMarker marker) {
        // Unclustered markers are rendered at every zoom.
        if (marker.clusterGroup == -1L) {
            return new Pair<Float, Float>(0.0F, Float.MAX_VALUE);
        }
        final Pair<LongSparseArray<Integer>, LongSparseArray<Integer>> order = renderingOrderForClusterGroup.get(marker.clusterGroup, null);
        // Returns -1 for both values when the group has not been computed or the marker has no
        // entry, for example a marker that was hidden during the last computation.
        if (order == null || order.first.get(marker.optionalId, null) == null) {
            return new Pair<Float, Float>(-1.0F, -1.0F);
        }
        // Divides by 1000 to get back to map zoom, so 11000 becomes 11.0F.
        return new Pair<Float, Float>(order.first.get(marker.optionalId) / 1000.0F, order.second.get(marker.optionalId) / 1000.0F);
    }

    /**
     * A marker is shown when it is visible and either unclustered or mZoom lies in its start/stop
     * range. A missing start defaults to MAX_VALUE and a missing stop to MIN_VALUE, so a marker
     * without entries stays hidden. For example, with a range of 9000 to 12000, zoom 11999 is
     * shown and zoom 12000 is not.
     */
    private boolean isShown(DelegatingMarker marker) {
        if (!marker.visible) {
            return false;
        }
        if (marker.clusterGroup == -1L) {
            return true;
        }
        final Pair<LongSparseArray<Integer>, LongSparseArray<Integer>> order = renderingOrderForClusterGroup.get(marker.clusterGroup, null);
        return order != null && mZoom >= order.first.get(marker.optionalId, Integer.MAX_VALUE)
                && mZoom < order.second.get(marker.optionalId, Integer.MIN_VALUE);
    }

    /**
     * Applies isShown to every marker, so hidden markers are set not shown as well.
     */
    private void refreshAll() {
        for (DelegatingMarker marker : fullMarkerList) {
            marker.setShown(isShown(marker));
        }
    }

    /**
     * Counts the visible markers of every clustered group together, which is the same set of
     * markers that computeRenderingOrder places.
     */
    private int numClusteredMarkersShown() {
        int num = 0;
        for (DelegatingMarker marker : fullMarkerList) {
            if (marker.visible && marker.clusterGroup != -1L) {
                ++num;
            }
        }
        return num;
    }

    /**
     * Shows the markers by a rendering order persisted for as many clustered markers, if any, and
     * computes the order of the touched cluster groups in the background; once done it is applied
     * and persisted.
     */
    private void recluster(Set<Long> clusterGroupsTouched) {
        // An empty result keeps the order already in memory.
        final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> persisted = RenderingOrder.readFromDisk(numClusteredMarkersShown());
        if (persisted.size() != 0) {
            renderingOrderForClusterGroup = persisted;
        }
        // The markers are shown at once by whatever order is now known, before any background work
        // starts.
        refreshAll();

        // Group -1 is never clustered.
        clusterGroupsTouched.remove(-1L);
        mClusterGroupsToCompute.addAll(clusterGroupsTouched);
        // When nothing is pending, no task starts and a running one is left alone.
        if (mClusterGroupsToCompute.isEmpty()) {
            return;
        }
        // The cancelled task's groups are still in mClusterGroupsToCompute, so the new task
        // computes them together with the newly touched ones.
        if (mReclusterTask != null) {
            mReclusterTask.cancel(true);
        }
        // Snapshots, so that the background thread works on a list and a set that the main thread
        // no longer changes. computeRenderingOrder's indices refer to this copy.
        final List<DelegatingMarker> markers = new ArrayList<DelegatingMarker>(fullMarkerList);
        final Set<Long> clusterGroups = new HashSet<Long>(mClusterGroupsToCompute);
        mReclusterTask = new ThreadPoolAsyncTask<Void, Void, LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>>() {
            @Override
            protected LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> doInBackground(Void... params) {
                final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> newRenderingOrder = new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();
                for (Long clusterGroup : clusterGroups) {
                    // The task is passed in so that the passes can stop early. A cancelled run
                    // yields null, which is checked right after.
                    final Pair<LongSparseArray<Integer>, LongSparseArray<Integer>> order = computeRenderingOrder(markers, clusterGroup, this);
                    if (isCancelled()) {
                        return null;
                    }
                    newRenderingOrder.put(clusterGroup, order);
                }
                return newRenderingOrder;
            }

            @Override
            protected void onPostExecute(LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> newRenderingOrder) {
                // Runs on the main thread. Only the groups this task computed are removed from the
                // pending set.
                mReclusterTask = null;
                mClusterGroupsToCompute.removeAll(clusterGroups);
                // Merges the result group by group; groups that were not computed keep their
                // earlier order.
                for (int i = 0, size = newRenderingOrder.size(); i < size; i++) {
                    renderingOrderForClusterGroup.put(newRenderingOrder.keyAt(i), newRenderingOrder.valueAt(i));
                }
                refreshAll();
                // Persists a copy after each completed run.
                new PersistRenderingOrderTask(TaldaTraClusteringStrategy.this).executeOnThreadPool();
            }
        }.executeOnThreadPool();
    }

    /**
     * @return the zoom at which each marker of the cluster group starts to be shown (first) and
     * stops (second), by optional id; null when cancelled
     */
    static Pair<LongSparseArray<Integer>, LongSparseArray<Integer>> computeRenderingOrder(
            List<DelegatingMarker> markers, long clusterGroup, AsyncTask task) {
        // The clusterer gets the whole snapshot, so its maps are keyed by the index into markers,
        // the same indices used below.
        final TaldaTraClusterer clusterer = new TaldaTraClusterer(markers, clusterGroup);

        // Each visible marker of the group starts with 0 in all three overlap maps. The town pass
        // reads the parent map.
        for (int i = 0; i < markers.size(); i++) {
            final DelegatingMarker marker = markers.get(i);
            if (marker.clusterGroup == clusterGroup && marker.visible) {
                clusterer.zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.put(i, 0);
                clusterer.zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.put(i, 0);
                clusterer.zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.put(i, 0);
            }
        }

        // town markers, ordered by map priority, shown below the cutoff zoom
        final TreeMultimap<Float, Integer> townMarkers = TreeMultimap.create();
        // markers that have parents, and the remaining single markers
        final TreeMultimap<Float, Integer> childMarkers = TreeMultimap.create();
        // Markers with equal priority share a key. Keys iterate in ascending order, so lower
        // priority values are placed first: markers at 1.0 come before those at 2.5.
        final TreeMultimap<Float, Integer> singleMarkers = TreeMultimap.create();
        for (int i = 0; i < markers.size(); i++) {
            final DelegatingMarker marker = markers.get(i);
            // Markers of other groups and hidden markers get no entry at all.
            if (marker.clusterGroup != clusterGroup || !marker.visible) {
                continue;
            }
            // A marker without a priority gets MAX_VALUE and is placed last within its kind.
            final float priority = marker.mapPriority.isPresent() ? marker.mapPriority.get() : Float.MAX_VALUE;
            if (marker.isTown) {
                townMarkers.put(priority, i);
            } else if (marker.parents.isPresent()) {
                childMarkers.put(priority, i);
            } else {
                singleMarkers.put(priority, i);
            }
        }

        // The pair carries the marker index (first) and a zoom (second) into the clusterer's
        // calls.
        MutableIntIntPair pair = new MutableIntIntPair();
        // Towns are placed in order of priority, each one only when its parent overlap zoom is at
        // most CUTOFF_ZOOM. A value of 11000 is still placed; 11500 is not.
        for (Float priority : townMarkers.keySet()) {
            final NavigableSet<Integer> indices = townMarkers.get(priority);
            for (Integer index : indices) {
                if (task.isCancelled())
                    return null;
                pair.first = index;
                pair.second = clusterer.zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(index);
                if (pair.second <= CUTOFF_ZOOM) {
                    clusterer.renderNode(pair, 1, indices);
                }
            }
        }

        // Each priority starts from a fresh pair chosen by whichToRenderFirst. The inner loop runs
        // once per member of the set; the index variable is unused, and the pair says which marker
        // comes next.
        for (Float priority : childMarkers.keySet()) {
            final NavigableSet<Integer> indices = childMarkers.get(priority);
            pair = new MutableIntIntPair();
            clusterer.whichToRenderFirst(pair, 2, indices);
            for (Integer ignored : indices) {
                if (task.isCancelled())
                    return null;
                // Raises the zoom to at least the cutoff: 9000 becomes 11000, while 12500 stays
                // 12500.
                pair.second = Math.max(pair.second, CUTOFF_ZOOM);
                clusterer.renderNode(pair, 2, indices);
            }
        }

        // A copy of the single markers. Each marker placed in the third pass is removed from it,
        // and whatever remains is placed by the fourth pass.
        final TreeMultimap<Float, Integer> remainingMarkers = TreeMultimap.create(singleMarkers);
        for (Float priority : singleMarkers.keySet()) {
            final NavigableSet<Integer> indices = singleMarkers.get(priority);
            clusterer.whichToRenderFirst(pair, 3, indices);
            // An index of -1 means no marker of this priority was chosen.
            if (pair.first != -1) {
                for (Integer ignored : indices) {
                    if (task.isCancelled())
                        return null;
                    // The removal uses pair.first before renderNode updates the pair.
                    remainingMarkers.remove(priority, pair.first);
                    clusterer.renderNode(pair, 3, indices);
                    // Stops once there is no next marker or the zoom has reached the cutoff; the
                    // rest fall to the fourth pass.
                    if (pair.first == -1 || pair.second >= CUTOFF_ZOOM) {
                        break;
                    }
                }
            }
        }
        // the rest are shown from the cutoff zoom on
        for (Float priority : remainingMarkers.keySet()) {
            // Every marker reached in this pass starts exactly at CUTOFF_ZOOM, set before each
            // renderNode call.
            final NavigableSet<Integer> indices = remainingMarkers.get(priority);
            clusterer.whichToRenderFirst(pair, 4, indices);
            if (pair.first != -1) {
                for (Integer ignored : indices) {
                    if (task.isCancelled())
                        return null;
                    pair.second = CUTOFF_ZOOM;
                    clusterer.renderNode(pair, 4, indices);
                    if (pair.first == -1) {
                        break;
                    }
                }
            }
        }

        // map marker indices to marker ids
        final LongSparseArray<Integer> minZoom = new LongSparseArray<Integer>(markers.size());
        final LongSparseArray<Integer> maxZoom = new LongSparseArray<Integer>(markers.size());
        // Translates snapshot indices to optionalIds. If two markers share an id, the later index
        // overwrites the earlier one.
        for (int i = 0, size = clusterer.processedMarkersMinZoom.size(); i < size; i++) {
            minZoom.put(markers.get(clusterer.processedMarkersMinZoom.keyAt(i)).optionalId, clusterer.processedMarkersMinZoom.valueAt(i));
        }
        for (int i = 0, size = clusterer.processedMarkersMaxZoom.size(); i < size; i++) {
            maxZoom.put(markers.get(clusterer.processedMarkersMaxZoom.keyAt(i)).optionalId, clusterer.processedMarkersMaxZoom.valueAt(i));
        }
        // first holds start zooms and second holds stop zooms, which is the layout that isShown
        // and getMinMaxZoomRenderedForMarker read.
        return new Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>(minZoom, maxZoom);
    }

    /**
     * Persists the order in the background.
     */
    static final class PersistRenderingOrderTask extends
            ThreadPoolAsyncTask {
        final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> order;
        final List<DelegatingMarker> markers;

        PersistRenderingOrderTask(final TaldaTraClusteringStrategy clusteringStrategy) {
            super();
            // Copied on the main thread at construction, so later merges do not change what gets
            // written. The marker list itself is the live copy-on-write list.
            order = RenderingOrder.copy(clusteringStrategy.renderingOrderForClusterGroup);
            markers = clusteringStrategy.fullMarkerList;
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfVoid) {
            // Runs off the main thread; disk access happens only here.
            RenderingOrder.persistToDisk(order, markers);
            return null;
        }
    }
}
