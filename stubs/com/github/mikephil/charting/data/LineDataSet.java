// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.data.LineDataSet.
// Keeps the style it is given; the stand-in chart draws no lines.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends LineScatterCandleRadarDataSet<Entry> implements ILineDataSet {

    private float mLineWidth = 1f;
    private int mFillColor;
    private Drawable mFillDrawable;
    private boolean mDrawFilled;
    private boolean mRenderLines = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public DataSet<Entry> copy() {
        List<Entry> yVals = new ArrayList<Entry>();
        for (Entry e : mYVals) {
            yVals.add(e.copy());
        }
        LineDataSet copied = new LineDataSet(yVals, getLabel());
        copied.mColors = mColors;
        copied.mHighlightEnabled = mHighlightEnabled;
        copied.mRenderLines = mRenderLines;
        return copied;
    }

    public void setLineWidth(float width) {
        // Stores the width as given, while the library clamps it to 0.2–10 dp and converts it to
        // pixels.
        mLineWidth = width;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public void setRenderLines(boolean renderLines) {
        mRenderLines = renderLines;
    }
}
