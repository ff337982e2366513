// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.components.ComponentBase,
// the shared settings of axes and legend (kept; the stand-in chart draws no labels).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }
}
