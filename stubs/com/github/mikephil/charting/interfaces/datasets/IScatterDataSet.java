// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.interfaces.datasets.IScatterDataSet.
// The fork's bulk operations are implemented by the app's vendored data.ScatterDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.Collection;

public interface IScatterDataSet extends IDataSet<Entry> {

    void bulkChangeVisibility(Collection<Entry> toShow, Collection<Entry> toHide);

    void bulkAddRemoveUpdate(Collection<Entry> entryAdd, Collection<Entry> entryRemove,
                             Collection<Entry> entryUpdate, boolean interruptIfClustering);
}
