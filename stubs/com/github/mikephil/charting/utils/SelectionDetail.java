// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.utils.SelectionDetail,
// a selected entry with the index of its data object and data set.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class SelectionDetail {

    public final Entry entry;
    public final int dataIndex;
    public final int dataSetIndex;
    public final IDataSet dataSet;

    public SelectionDetail(Entry entry, int dataIndex, int dataSetIndex, IDataSet dataSet) {
        this.entry = entry;
        this.dataIndex = dataIndex;
        this.dataSetIndex = dataSetIndex;
        this.dataSet = dataSet;
    }
}
