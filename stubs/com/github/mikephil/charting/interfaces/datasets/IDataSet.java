// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.interfaces.datasets.IDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    List<T> getEntries();

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    void setHighlightEnabled(boolean enabled);

    boolean isHighlightEnabled();

    /** Recomputes the min and max values from the entries. */
    void calcMinMax();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();
}
