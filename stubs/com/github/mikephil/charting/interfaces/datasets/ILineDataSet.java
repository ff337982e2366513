// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.interfaces.datasets.ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    void setRenderLines(boolean renderLines);
}
