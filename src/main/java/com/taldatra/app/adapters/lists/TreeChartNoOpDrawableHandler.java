/*
 * MPAndroidChart CustomDrawableHandler for scatter rendering whose drawDataSet has an empty body.
 * It draws nothing for any data set handed to it.
 */
package com.taldatra.app.adapters.lists;

import android.graphics.Canvas;

import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.CustomDrawableHandler;
import com.github.mikephil.charting.utils.ViewPortHandler;

final class TreeChartNoOpDrawableHandler implements CustomDrawableHandler {

    final TreeAdapter treeAdapter;

    TreeChartNoOpDrawableHandler(final TreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
    }

    @Override
    public final void drawDataSet(final Canvas c, final IScatterDataSet scatterDataSet, final ViewPortHandler viewPortHandler,
                                  final ScatterBuffer scatterBuffer) {
    }
}
