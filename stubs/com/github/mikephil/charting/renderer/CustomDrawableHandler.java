// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.renderer.CustomDrawableHandler,
// the fork's hook through which the app draws a scatter data set's entries itself.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface CustomDrawableHandler {

    void drawDataSet(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, ScatterBuffer buffer);
}
