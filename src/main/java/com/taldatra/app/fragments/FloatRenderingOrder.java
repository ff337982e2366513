package com.taldatra.app.fragments;

import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.github.mikephil.charting.data.Entry;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Keeps the elevation profile's computed rendering order (per cluster group, the zoom at which each
 * entry first and last shows) in the shared preferences, one stored order per number of visible
 * entries, so that a profile with the same entries need not be clustered again. At most 8 orders are
 * kept; the oldest go first.
 */
public final class FloatRenderingOrder {

    private static final String CREATED_TIMES = "floatRenderingOrderCreatedTimes";
    private static final String ORDER = "floatRenderingOrder";
    private static final int MAX_STORED = 8;

    private FloatRenderingOrder() {
    }

    public static void persistToDisk(final LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> renderingOrderForClusterGroup,
                                     final List<Entry> entries) {
        int numVisible = 0;
        for (final Entry entry : entries) {
            if (entry.isVisible()) {
                ++numVisible;
            }
        }

        final SortedMap<Long, Integer> createdTimes = SP.getDef().getLongIntegerSortedMap(CREATED_TIMES);
        final SP.Editor editor = SP.getDef().edit();

        // Replace an order stored for the same number of entries; then drop the oldest beyond the limit.
        final List<Long> toDelete = new ArrayList<>();
        for (final Map.Entry<Long, Integer> e : createdTimes.entrySet()) {
            if (e.getValue() == numVisible) {
                toDelete.add(e.getKey());
            }
        }
        int excess = createdTimes.size() - toDelete.size() + 1 - MAX_STORED;
        for (final Map.Entry<Long, Integer> e : createdTimes.entrySet()) {
            if (excess <= 0) {
                break;
            }
            if (!toDelete.contains(e.getKey())) {
                toDelete.add(e.getKey());
                --excess;
            }
        }
        for (final Long created : toDelete) {
            editor.remove(ORDER + createdTimes.remove(created));
        }

        createdTimes.put(System.currentTimeMillis(), numVisible);
        editor.putLongIntegerSortedMap(CREATED_TIMES, createdTimes);
        editor.putFloatRenderingOrder(ORDER + numVisible, renderingOrderForClusterGroup);
        editor.apply();
    }

    /** @return the order stored for this number of visible entries, or an empty one */
    public static LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> readFromDisk(final int numVisibleExpected) {
        final SortedMap<Long, Integer> createdTimes = SP.getDef().getLongIntegerSortedMap(CREATED_TIMES);
        return createdTimes.containsValue(numVisibleExpected)
                ? SP.getDef().getFloatRenderingOrder(ORDER + numVisibleExpected)
                : new LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>>();
    }
}
