// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.data.LineScatterCandleRadarDataSet,
// the base of the app's vendored ScatterDataSet and of LineDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends DataSet<T> {

    public LineScatterCandleRadarDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }
}
