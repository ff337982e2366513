// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.data.Entry.
// Not served anywhere; a plain holder of one chart value, written from the app's calls.
package com.github.mikephil.charting.data;

/**
 * One value of a chart: y value (val) at x value (xVal), with the app's own data object and the
 * fork's visibility flag.
 */
public class Entry {

    private float mVal;
    private float mXVal;
    private Object mData;
    private boolean mVisible = true;

    public Entry(float val, float xVal) {
        mVal = val;
        mXVal = xVal;
    }

    public Entry(float val, float xVal, Object data) {
        this(val, xVal);
        mData = data;
    }

    public float getVal() {
        return mVal;
    }

    public float getXVal() {
        return mXVal;
    }

    public Object getData() {
        return mData;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public Entry copy() {
        Entry e = new Entry(mVal, mXVal, mData);
        e.mVisible = mVisible;
        return e;
    }
}
