// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.data.CombinedData,
// the line and scatter data of a CombinedChart; its data sets are those of both.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<Entry>> {

    private LineData mLineData;
    private ScatterData mScatterData;

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    /** The line data and the scatter data, in drawing order, where set. */
    public List<ChartData> getAllData() {
        List<ChartData> all = new ArrayList<ChartData>();
        if (mLineData != null) all.add(mLineData);
        if (mScatterData != null) all.add(mScatterData);
        return all;
    }

    @Override
    public void notifyDataChanged() {
        mDataSets.clear();
        for (ChartData data : getAllData()) {
            mDataSets.addAll(data.getDataSets());
        }
        super.notifyDataChanged();
    }
}
