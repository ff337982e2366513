/*
 * MPAndroidChart Y-axis label formatter that keeps only the leading digits of the value after
 * truncating it to an int.
 */
package com.taldatra.app.adapters.lists;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

final class TreeChartKiloFeetFormatter implements YAxisValueFormatter{

    final TreeAdapter treeAdapter;

    TreeChartKiloFeetFormatter(final TreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
    }

    @Override
    public final String getFormattedValue(final float value, final YAxis yAxis) {
        // CHECKSTYLE DISABLE MagicNumber FOR 6 LINES
        final String ret;
        // Below 10000 it keeps one digit, otherwise two. For example, 7500 gives "7", 12000 gives
        // "12" and 150000 gives "15".
        if (value < 10000) {
            ret = String.valueOf((int)value).substring(0, 1);
        }
        else {
            ret = String.valueOf((int)value).substring(0, 2);
        }
        return ret;
    }

    /**
     * The requested digit count is ignored, because the label length depends only on the value.
     */
    @Override
    public final void setDigits(final int digits) {

    }
}
