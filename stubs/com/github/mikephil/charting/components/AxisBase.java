// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.components.AxisBase.
// Keeps its settings; a custom min/max fixes the axis range the chart maps values with.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMinimum;
    protected float mAxisMaximum;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** The axis minimum: the custom one if set, else the data's. */
    public float getAxisMinimum(float dataMin) {
        return mCustomAxisMin ? mAxisMinimum : dataMin;
    }

    /** The axis maximum: the custom one if set, else the data's. */
    public float getAxisMaximum(float dataMax) {
        return mCustomAxisMax ? mAxisMaximum : dataMax;
    }
}
