// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.data.DataSet.
// Not served anywhere; holds the entries it is given and computes their min and max.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    protected List<Integer> mColors = new ArrayList<Integer>();
    protected boolean mHighlightEnabled = true;
    private String mLabel;
    private float mYMin, mYMax, mXMin, mXMax;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mLabel = label;
        calcMinMax();
    }

    public abstract DataSet<T> copy();

    @Override
    public List<T> getEntries() {
        return mYVals;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    public void addEntry(T e) {
        mYVals.add(e);
        calcMinMax();
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    @Override
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (T e : mYVals) {
            mYMin = Math.min(mYMin, e.getVal());
            mYMax = Math.max(mYMax, e.getVal());
            mXMin = Math.min(mXMin, e.getXVal());
            mXMax = Math.max(mXMax, e.getXVal());
        }
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }
}
