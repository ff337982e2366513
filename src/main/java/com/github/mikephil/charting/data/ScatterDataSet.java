/*
 * Holds scatter chart entries whose data are ElevProfileMarker objects and works out, for each
 * cluster group, a min-zoom and a max-zoom value per marker id. The bulk methods change visibility
 * or the entry set, then build one ReclusterTaskInputs. applyNewRecluster swaps those inputs into
 * the live fields on the UI thread and refreshes the chart. Next, ReclusterTask runs
 * computeRenderingOrder for each touched group on a pool thread and merges the results back on the
 * UI thread, also writing them to disk. The task field is read and written only through
 * synchronized helpers, and the live fields are changed inside blocking UI-thread runs.
 */
package com.github.mikephil.charting.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.androidmapsextensions.impl.RenderingOrder;
import com.androidmapsextensions.utils.BlockingOnUIRunnable;
import com.androidmapsextensions.utils.BlockingOnUITask;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.common.collect.TreeMultimap;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.fragments.ElevClusterer;
import com.taldatra.app.fragments.FloatRenderingOrder;
import com.taldatra.app.mapping.markers.ElevProfileMarker;
import com.taldatra.app.util.MutableIntFloatPair;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * class that holds all relevant data that represents a Scatter series in the
 * chart.
 */
public class ScatterDataSet extends LineScatterCandleRadarDataSet<Entry> implements IScatterDataSet {
    /**
     * Maps a cluster group to a pair of maps keyed by marker id: first holds the min zoom and
     * second the max zoom, as built by computeRenderingOrder. applyNewRecluster replaces the whole
     * map, and ReclusterTask merges new values into it.
     */
    public LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> renderingOrderForClusterGroup = new LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>>();
    /**
     * Cluster groups known to the set; only applyNewRecluster replaces it, and the bulk methods
     * pass it on to new inputs.
     */
    private Set<Long> clusterGroupList = new HashSet<Long>();
    /**
     * Newest clustering task, or null before the first start; the synchronized helpers keep
     * cancel, start and status checks from interleaving.
     */
    private ReclusterTask mReclusterTask = null;

    /**
     * Its context is cast to Activity for the blocking UI-thread runs, and its content width sizes
     * the clusterer.
     */
    private CombinedChart mChart;

    /**
     * One instance goes to both applyNewRecluster and ReclusterTask, so the entries the chart
     * shows are the entries the task clusters.
     */
    private final class ReclusterTaskInputs {
        List<Entry> newEntryList;
        Set<Long> newClusterGroupList;
        Set<Long> clusterGroupsTouched;
        LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> newRenderingOrder;
    }

    /**
     * Clusters only the touched groups off the UI thread, then merges the results into the live
     * map on the UI thread.
     */
    private final class ReclusterTask extends
            ThreadPoolAsyncTask<ReclusterTaskInputs, Void, Void> {
        @Override
        protected Void doInBackground(ReclusterTaskInputs... inputs) {
            // Only the first input is read; startReclusterTask always passes exactly one.
            final ReclusterTaskInputs input = inputs[0];

            // A null entry list means there is nothing to cluster, so the chart is left untouched.
            if (input.newEntryList == null) {
                return null;
            }

            // Start time for the timing hit, which is sent only after the merge.
            final long clusteringStart = System.currentTimeMillis();
            final LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> newRenderingOrderForClusterGroup = new LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>>();
            // Each touched group is clustered in turn; a cancel between groups returns early, and
            // the partial map is never merged.
            for (Long clusterGroup : input.clusterGroupsTouched) {
                Pair<LongSparseArray<Float>, LongSparseArray<Float>> order = computeRenderingOrder(
                        ScatterDataSet.this, input.newEntryList, clusterGroup,
                        this);
                // A null order can still be stored when computeRenderingOrder bails out without a
                // cancel; the merge skips such entries.
                if (!isCancelled()) {
                    newRenderingOrderForClusterGroup.put(clusterGroup, order);
                } else {
                    return null;
                }
            }

            if (!isCancelled()) {
                // The merge runs on the UI thread while this thread waits for it, so the live map
                // is only changed there and the timing includes the merge.
                new BlockingOnUIRunnable((Activity) mChart.getContext(),
                        new BlockingOnUITask() {
                            @Override
                            public void runOnUIThread() {
                                for (int i = 0, size = newRenderingOrderForClusterGroup.size(); i < size; i++) {
                                    final long cg = newRenderingOrderForClusterGroup
                                            .keyAt(i);
                                    // A group seen for the first time gets an empty pair, so the
                                    // puts below have a target.
                                    if (renderingOrderForClusterGroup.get(cg,
                                            null) == null) {
                                        renderingOrderForClusterGroup
                                                .put(cg,
                                                        new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(
                                                                new LongSparseArray<Float>(),
                                                                new LongSparseArray<Float>()));
                                    }
                                    Pair<LongSparseArray<Float>, LongSparseArray<Float>> pair = newRenderingOrderForClusterGroup
                                            .get(cg, null);

                                    if (pair == null || pair.first == null ||
                                            pair.second == null) {
                                        continue;
                                    }

                                    // Overwrites ids already present and keeps ids missing from
                                    // the new result. Each second value is read at the same
                                    // position as the first map's key, which relies on both maps
                                    // holding the same ids in the same order.
                                    for (int f = 0, sizef = pair.first.size(); f < sizef; f++) {
                                        final long id = pair.first.keyAt(f);

                                        float zoom_first = pair.first.valueAt(f);
                                        float zoom_second = pair.second.valueAt(f);
                                        renderingOrderForClusterGroup
                                                .get(cg, null).first.put(id,
                                                zoom_first);
                                        renderingOrderForClusterGroup
                                                .get(cg, null).second.put(id,
                                                zoom_second);
                                    }
                                }
                                // Writes only when the set has entries. Off the main looper it
                                // writes directly. On the main thread it passes
                                // RenderingOrder.copy of the map and a new ArrayList of the
                                // entries to a pool task, keeping disk work off the UI thread.
                                if (getEntryCount() > 0) {
                                    if (Looper.myLooper() != Looper.getMainLooper()) {
                                        FloatRenderingOrder.persistToDisk(renderingOrderForClusterGroup, getEntries());
                                    } else {
                                        final LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> orderSnapshot = RenderingOrder.copy(renderingOrderForClusterGroup);
                                        final List<Entry> entriesSnapshot = new ArrayList<Entry>(getEntries());
                                        new ThreadPoolAsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                FloatRenderingOrder.persistToDisk(orderSnapshot, entriesSnapshot);
                                                return null;
                                            }
                                        }.executeOnThreadPool();
                                    }
                                }
                                // Rebuilds the chart from the updated data, then redraws it.
                                mChart.notifyDataSetChanged();
                                mChart.invalidate();
                            }
                        }).startOnUiAndWait();

                // Measures from the start of clustering to the end of the merge and sends it as an
                // analytics timing hit; a cancel before this point skips it.
                final long clusteringEnd = System.currentTimeMillis();
                MyApplication
                        .getInstance()
                        .getDefaultTracker()
                        .send(new HitBuilders.TimingBuilder()
                                .setCategory("TaldaTraTimings")
                                .setValue(clusteringEnd - clusteringStart)
                                .setVariable("Clustering Time")
                                .setLabel("TaldaTraClustering").build());
            }
            return null;
        }

        /**
         * Cancelling needs no cleanup here; the isCancelled checks drop any results.
         */
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Returns for one cluster group a pair of id-keyed maps (min zoom, max zoom), or null at any
     * cancel checkpoint. An ElevClusterer is built on the entries and the chart content width.
     * Markers are then placed in four passes: town markers, markers with parents, single markers,
     * then singles that pass three did not reach. Each pass walks map priorities in ascending key
     * order and indices in ascending order within a key.
     */
    static Pair computeRenderingOrder(
            ScatterDataSet scatterDataSet,
            List<Entry> newEntryList, long clusterGroup,
            AsyncTask task) {
        if (task.isCancelled())
            return null;
        ElevClusterer clusterer = new ElevClusterer(newEntryList,
                clusterGroup, (int) scatterDataSet.mChart.getViewPortHandler()
                .contentWidth());
        new StringBuilder("Starting computeRenderingOrder for group ").append(clusterer.mClusterGroup)
                .append(" size=").append(clusterer.mMarkerList.size());
        if (task.isCancelled() || clusterer.mMarkerList == null)
            return null;

        // Group -1 skips every placement pass, and its markers get 0.0 and Float.MAX_VALUE whether
        // or not they are visible.
        if (clusterer.mClusterGroup == -1L) {
            // markers without a cluster group are shown at every zoom level
            LongSparseArray<Float> minZoom = new LongSparseArray<Float>();
            LongSparseArray<Float> maxZoom = new LongSparseArray<Float>();
            for (Entry entry : clusterer.mMarkerList) {
                ElevProfileMarker data = (ElevProfileMarker) entry.getData();
                if (data.mClusterGroup == clusterer.mClusterGroup) {
                    minZoom.put(data.mId, 0.0F);
                    maxZoom.put(data.mId, Float.MAX_VALUE);
                }
            }
            if (task.isCancelled())
                return null;
            return new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(minZoom, maxZoom);
        }

        // Seeds the three overlap maps, keyed by list index, with 0.0 for each visible marker of
        // this group before any pass reads them.
        for (int i = 0; i < clusterer.mMarkerList.size(); i++) {
            Entry entry = clusterer.mMarkerList.get(i);
            if (((ElevProfileMarker) entry.getData()).mClusterGroup == clusterer.mClusterGroup
                    && entry.isVisible()) {
                clusterer.zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.put(i, 0.0F);
                clusterer.zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.put(i, 0.0F);
                clusterer.zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.put(i, 0.0F);
            }
        }

        // town markers, ordered by map priority
        TreeMultimap<Float, Integer> townMarkers = TreeMultimap.create();
        for (int i = 0; i < clusterer.mMarkerList.size(); i++) {
            if (task.isCancelled())
                return null;
            Entry entry = clusterer.mMarkerList.get(i);
            ElevProfileMarker data = (ElevProfileMarker) entry.getData();
            if (data.mClusterGroup == clusterer.mClusterGroup && entry.isVisible() && data.mIsTownMarker) {
                // A TreeMultimap allows several indices per priority and keeps both keys and
                // indices sorted ascending.
                townMarkers.put(data.mMapPriority.get(), i);
            }
        }
        // One pair serves all town markers: first is the list index, second the zoom at which the
        // nearest already drawn parent overlaps.
        MutableIntFloatPair pair = new MutableIntFloatPair();
        if (townMarkers.size() > 0) {
            for (Float priority : townMarkers.keySet()) {
                NavigableSet<Integer> indices = townMarkers.get(priority);
                for (Integer index : indices) {
                    if (task.isCancelled())
                        return null;
                    pair.first = index;
                    pair.second = clusterer.zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(index);
                    // A NaN overlap zoom is treated as 0.0, so that town still passes the
                    // threshold test below.
                    if (Float.isNaN(pair.second)) {
                        pair.second = 0.0F;
                    }
                    // A town is rendered in mode 1 only when its overlap zoom is at most 2649.0;
                    // for example 3000.0 leaves it unrendered in this pass, while NaN, turned into
                    // 0.0, renders.
                    if (pair.second <= 2649.0F) {
                        clusterer.renderNode(pair, 1, indices);
                    }
                }
            }
        }

        // markers that have parents
        TreeMultimap<Float, Integer> childMarkers = TreeMultimap.create();
        for (int i = 0; i < clusterer.mMarkerList.size(); i++) {
            if (task.isCancelled())
                return null;
            Entry entry = clusterer.mMarkerList.get(i);
            ElevProfileMarker data = (ElevProfileMarker) entry.getData();
            if (data.mClusterGroup == clusterer.mClusterGroup && entry.isVisible()
                    && data.mParents.isPresent()) {
                if (data.mMapPriority.isPresent()) {
                    childMarkers.put(data.mMapPriority.get(), i);
                } else {
                    // Markers without a priority get key Float.MAX_VALUE, so they are handled
                    // after every marker that has one.
                    childMarkers.put(Float.MAX_VALUE, i);
                }
            }
        }
        if (childMarkers.size() > 0) {
            for (Float priority : childMarkers.keySet()) {
                NavigableSet<Integer> indices = childMarkers.get(priority);
                // Each priority level gets a fresh pair, filled by whichToRenderFirst in mode 2.
                // Every loop step then raises second to at least 2649.0 and calls renderNode once
                // with that same pair object.
                pair = new MutableIntFloatPair();
                clusterer.whichToRenderFirst(pair, 2, indices);
                for (Integer index : indices) {
                    if (task.isCancelled())
                        return null;
                    pair.second = Math.max(pair.second, 2649.0F);
                    clusterer.renderNode(pair, 2, indices);
                }
            }
        }

        // remaining markers that are neither towns nor have parents
        TreeMultimap<Float, Integer> singleMarkers = TreeMultimap.create();
        for (int i = 0; i < clusterer.mMarkerList.size(); i++) {
            if (task.isCancelled())
                return null;
            Entry entry = clusterer.mMarkerList.get(i);
            ElevProfileMarker data = (ElevProfileMarker) entry.getData();
            if (data.mClusterGroup == clusterer.mClusterGroup && entry.isVisible() && !data.mIsTownMarker
                    && !data.mParents.isPresent()) {
                if (data.mMapPriority.isPresent()) {
                    singleMarkers.put(data.mMapPriority.get(), i);
                } else {
                    singleMarkers.put(Float.MAX_VALUE, i);
                }
            }
        }
        // Starts as a copy of the single markers; each one taken up in pass three is removed, so
        // pass four sees only the rest.
        TreeMultimap<Float, Integer> remainingMarkers = TreeMultimap.create(singleMarkers);
        if (singleMarkers.size() > 0) {
            for (Float priority : singleMarkers.keySet()) {
                NavigableSet<Integer> indices = singleMarkers.get(priority);
                // Pass three starts from the pair left by the earlier passes. whichToRenderFirst
                // in mode 3 sets it, and first equal to -1 means nothing at this priority is
                // rendered.
                clusterer.whichToRenderFirst(pair, 3, indices);
                if (pair.first != -1) {
                    for (Integer index : indices) {
                        if (task.isCancelled())
                            return null;
                        // Removes the current pair.first from the leftovers before rendering it;
                        // an index not in the multimap is simply not found.
                        remainingMarkers.remove(priority, pair.first);
                        clusterer.renderNode(pair, 3, indices);
                        // Stops this priority level once renderNode leaves first at -1 or second
                        // reaches 2649.0; the indices not reached stay in remainingMarkers.
                        if (pair.first == -1 || pair.second >= 2649.0F) {
                            break;
                        }
                    }
                }
            }
        }
        if (remainingMarkers.size() > 0) {
            for (Float priority : remainingMarkers.keySet()) {
                NavigableSet<Integer> indices = remainingMarkers.get(priority);
                clusterer.whichToRenderFirst(pair, 4, indices);
                if (pair.first != -1) {
                    for (Integer index : indices) {
                        if (task.isCancelled())
                            return null;
                        // Taking the max and then the min pins second at exactly 2649.0 for every
                        // leftover render; for example 10.0 and 5000.0 both become 2649.0.
                        pair.second = Math.max(pair.second, 2649.0F);
                        pair.second = Math.min(pair.second, 2649.0F);
                        clusterer.renderNode(pair, 4, indices);
                        // Leaves this priority level once renderNode sets first to -1.
                        if (pair.first == -1) {
                            break;
                        }
                    }
                }
            }
        }

        // map marker indices to marker ids
        LongSparseArray<Float> minZoom = new LongSparseArray<Float>(clusterer.mMarkerList.size());
        // Both maps are sized to the marker count. The loops below turn list-index keys into
        // marker ids, and markers the clusterer never processed get no entry, so a later merge
        // keeps their old values.
        LongSparseArray<Float> maxZoom = new LongSparseArray<Float>(clusterer.mMarkerList.size());
        for (int i = 0, size = clusterer.processedMarkersMinZoom.size(); i < size; i++) {
            int index = clusterer.processedMarkersMinZoom.keyAt(i);
            minZoom.put(((ElevProfileMarker) clusterer.mMarkerList.get(index).getData()).mId,
                    clusterer.processedMarkersMinZoom.valueAt(i));
        }
        for (int i = 0, size = clusterer.processedMarkersMaxZoom.size(); i < size; i++) {
            int index = clusterer.processedMarkersMaxZoom.keyAt(i);
            maxZoom.put(((ElevProfileMarker) clusterer.mMarkerList.get(index).getData()).mId,
                    clusterer.processedMarkersMaxZoom.valueAt(i));
        }
        new StringBuilder("Finished computeRenderingOrder for group ").append(clusterer.mClusterGroup)
                .append(" size=").append(clusterer.mMarkerList.size()).append(" processedMarkersMinZoom=")
                .append(clusterer.processedMarkersMinZoom).append(" processedMarkersMaxZoom=")
                .append(clusterer.processedMarkersMaxZoom);
        // Checked once more so that a cancel during the id mapping still gives null.
        if (task.isCancelled())
            return null;
        return new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(minZoom, maxZoom);
    }

    /**
     * Stores the chart that clustering and the UI-thread runs depend on.
     */
    public ScatterDataSet(List<Entry> yVals, String label, CombinedChart mChart) {
        super(yVals, label);

        this.mChart = mChart;
    }

    /**
     * Copies every entry through Entry.copy and shares the color list reference and the highlight
     * flag. The copy starts with an empty rendering order, no cluster groups and no task.
     */
    @Override
    public DataSet<Entry> copy() {
        List<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < mYVals.size(); i++) {
            yVals.add(mYVals.get(i).copy());
        }

        ScatterDataSet copied = new ScatterDataSet(yVals, getLabel(), mChart);
        copied.mColors = mColors;
        copied.mHighlightEnabled = mHighlightEnabled;
        return copied;
    }

    private synchronized boolean isReclusterTaskRunning() {
        // True while a task exists whose status is PENDING or RUNNING.
        boolean clustering = (mReclusterTask != null && mReclusterTask.getStatus() != AsyncTask.Status.FINISHED);
        if (clustering) {
            new StringBuilder("isReclusterTaskRunning: task is ").append(mReclusterTask.getStatus());
        }
        return clustering;
    }

    /**
     * Requests cancel with interrupt, which the task notices through its isCancelled checks. The
     * field keeps the task, so isReclusterTaskRunning can report true until it finishes.
     */
    private synchronized void cancelReclusterTask() {
        if (mReclusterTask != null) {
            mReclusterTask.cancel(true);
        }
    }


    /**
     * The field is replaced before execution, so later cancel and status checks target this task.
     * An earlier task is not cancelled here.
     */
    private synchronized void startReclusterTask(final ReclusterTaskInputs inputs) {
        mReclusterTask = new ReclusterTask();
        mReclusterTask.executeOnThreadPool(inputs);
    }

    /**
     * Blocks the caller until the UI thread has swapped in the new entries, group list and
     * rendering order and refreshed the chart. The inputs' rendering-order object becomes the live
     * map, so the task's later merge writes into it.
     */
    private synchronized void applyNewRecluster(final ReclusterTaskInputs inputs) {
        new BlockingOnUIRunnable((Activity) mChart.getContext(),
                new BlockingOnUITask() {
                    @Override
                    public void runOnUIThread() {
                        new StringBuilder(
                                "running oncamerachange with loaded renderingorder")
                                .append(renderingOrderForClusterGroup);
                        // Clearing and refilling keeps the list object that getEntries() returns
                        // rather than replacing it.
                        ScatterDataSet.this.getEntries().clear();
                        ScatterDataSet.this.getEntries().addAll(inputs.newEntryList);
                        clusterGroupList = inputs.newClusterGroupList;
                        renderingOrderForClusterGroup = inputs.newRenderingOrder;

                        mChart.notifyDataSetChanged();
                        mChart.invalidate();
                    }
                }).startOnUiAndWait();

    }

    /**
     * Toggles visibility, collects every group that was touched and chooses a rendering order. It
     * then swaps that order in on the UI thread and starts clustering again for the touched
     * groups. Markers shown again in a group that already has an order get Float.MAX_VALUE as
     * first and Float.MIN_VALUE as second until clustering replaces them.
     */
    @Override
    public void bulkChangeVisibility(Collection<Entry> toShow, Collection<Entry> toHide) {
        final Set<Entry> entriesMadeVisible = new HashSet<Entry>();
        final Set<Long> clusterGroupsTouched = new HashSet<Long>();

        for (final Entry e : toShow) {
            // Only entries that were hidden count as newly visible, but every entry in toShow
            // marks its group as touched.
            if (!e.isVisible()) {
                entriesMadeVisible.add(e);
            }
            final ElevProfileMarker epm = (ElevProfileMarker) e.getData();
            e.setVisible(true);
            clusterGroupsTouched.add(epm.mClusterGroup);
        }
        for (final Entry e : toHide) {
            final ElevProfileMarker epm = (ElevProfileMarker) e.getData();
            e.setVisible(false);
            clusterGroupsTouched.add(epm.mClusterGroup);
        }

        //see if we can reuse the old rendering order
        int newSize = 0;
        // The number of visible entries after the toggles is the key for the disk lookup; an empty
        // result falls back to the in-memory map.
        for (Entry entry: getEntries()){
            if(entry.isVisible()){
                newSize++;
            }
        }
        LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> newRenderingOrder = FloatRenderingOrder.readFromDisk(newSize);
        if (newRenderingOrder.size()==0) {
            newRenderingOrder = renderingOrderForClusterGroup;
            // Only newly visible markers whose group already has an order get these placeholder
            // values; other groups are left alone.
            for (final Entry entry : entriesMadeVisible) {
                final ElevProfileMarker epm = (ElevProfileMarker) entry.getData();
                if (renderingOrderForClusterGroup.get(epm.mClusterGroup, null) != null) {
                    renderingOrderForClusterGroup.get(epm.mClusterGroup, null).first
                            .put(epm.mId, Float.MAX_VALUE);
                    renderingOrderForClusterGroup.get(epm.mClusterGroup, null).second
                            .put(epm.mId, Float.MIN_VALUE);
                }
            }
        }
        // Cancels any earlier task before the new inputs are applied and a new task starts.
        cancelReclusterTask();
        final ReclusterTaskInputs inputs = new ReclusterTaskInputs();
        // A new CopyOnWriteArrayList, so the task's list is separate from later changes to
        // getEntries().
        inputs.newEntryList = new CopyOnWriteArrayList<>(getEntries());
        inputs.newClusterGroupList = clusterGroupList;
        inputs.clusterGroupsTouched = clusterGroupsTouched;
        inputs.newRenderingOrder = newRenderingOrder;
        applyNewRecluster(inputs);
        startReclusterTask(inputs);
    }

    /**
     * Do not call this method from the UI thread!
     * @param interruptIfClustering if true, a running clustering is cancelled and
     *                   clustering is started again after add/remove.
     *                   If false, clustering is only started when none is running.
     */
    @Override
    public void bulkAddRemoveUpdate(Collection<Entry> entryAdd,
                          Collection<Entry> entryRemove, Collection<Entry> entryUpdate,
                          final boolean interruptIfClustering) {
        //must not be called on the UI thread
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new IllegalStateException("onBulkAddRemove cannot be called from UI thread");
        }
        //if we want to interrupt the old clustering  proces then cancel it
        if(interruptIfClustering) {
            // When the flag is false, a running task keeps going and, as the end of this method
            // shows, no new task is started.
            cancelReclusterTask();
        }
        //recluster the data
        final List<Entry> newEntryList = new ArrayList<>();
        final Set<Long> newClusterGroupList = new HashSet<Long>();
        final Set<Long> clusterGroupsTouched = new HashSet<Long>();
        // Changes go into a clone, so groups created below appear in the live map only once
        // applyNewRecluster swaps it in.
        LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> newRenderingOrder = renderingOrderForClusterGroup
                .clone();

        newClusterGroupList.addAll(clusterGroupList);
        newEntryList.addAll(getEntries());
        // A removed entry keeps an id in the order map, with both values set to Float.MIN_VALUE.
        // Its group's pair is created if missing, and the group counts as touched only if the
        // entry was visible.
        for (final Entry e : entryRemove) {
            newEntryList.remove(e);
            final ElevProfileMarker epm = (ElevProfileMarker) e.getData();
            final long id = epm.mId;
            final long cg = epm.mClusterGroup;
            Pair<LongSparseArray<Float>, LongSparseArray<Float>> order = newRenderingOrder
                    .get(cg, null);
            if (order == null) {
                newRenderingOrder
                        .put(cg,
                                new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(
                                        new LongSparseArray<Float>(),
                                        new LongSparseArray<Float>()));
                order = newRenderingOrder.get(
                        epm.mClusterGroup,
                        null);
            }
            order.first.put(id, Float.MIN_VALUE);
            order.second.put(id, Float.MIN_VALUE);
            if (e.isVisible()) {
                clusterGroupsTouched.add(cg);
            }

        }
        // An added entry is appended and its group registered. It gets Float.MIN_VALUE for both
        // values until clustering assigns real ones, and touches its group only if it is visible.
        for (final Entry e : entryAdd) {
            newEntryList.add(e);
            final ElevProfileMarker epm = (ElevProfileMarker) e.getData();
            final long id = epm.mId;
            final long cg = epm.mClusterGroup;
            newClusterGroupList.add(epm.mClusterGroup);
            Pair<LongSparseArray<Float>, LongSparseArray<Float>> order = newRenderingOrder
                    .get(cg, null);
            if (order == null) {
                newRenderingOrder
                        .put(cg,
                                new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(
                                        new LongSparseArray<Float>(),
                                        new LongSparseArray<Float>()));
                order = newRenderingOrder.get(cg, null);
            }
            order.first.put(id, Float.MIN_VALUE);
            order.second.put(id, Float.MIN_VALUE);

            if (e.isVisible()) {
                clusterGroupsTouched.add(cg);
            }
        }

        //check if there is renderingorder available for this new dataset
        int newSize = 0;
        // Counts the visible entries after the adds and removes. A stored order for that count
        // replaces the whole map built above, and readFromDisk is called a second time to fetch
        // it.
        for (final Entry entry : newEntryList) {
            if (entry.isVisible())
                newSize++;
        }
        if (FloatRenderingOrder.readFromDisk(newSize).size() != 0)
            newRenderingOrder = FloatRenderingOrder.readFromDisk(newSize);

        final ReclusterTaskInputs inputs = new ReclusterTaskInputs();
        inputs.newEntryList = newEntryList;
        inputs.newClusterGroupList = newClusterGroupList;
        inputs.clusterGroupsTouched = clusterGroupsTouched;
        inputs.newRenderingOrder = newRenderingOrder;

        // The new data is always shown. Deciding whether to start a task then runs on the UI
        // thread, and with interruptIfClustering false and a task still running, no task is
        // started for these inputs.
        applyNewRecluster(inputs);
        new BlockingOnUIRunnable((Activity) mChart.getContext(),
                new BlockingOnUITask() {
                    @Override
                    public void runOnUIThread() {
                        if(interruptIfClustering || !isReclusterTaskRunning()) {
                            startReclusterTask(inputs);
                        }
                    }
                }).startOnUiAndWait();
    }
}
