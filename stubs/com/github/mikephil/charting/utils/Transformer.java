// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.utils.Transformer.
// Maps values to pixels and back with a plain linear transform of the chart's viewport: the axis
// range fills the content rectangle at scale 1, then the viewport's scale and translation apply.
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that fill the content rectangle at scale 1. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange == 0f ? 1f : xRange;
        mYMin = yMin;
        mYRange = yRange == 0f ? 1f : yRange;
    }

    private float pxPerX() {
        return mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX() / mXRange;
    }

    private float pxPerY() {
        return mViewPortHandler.contentHeight() * mViewPortHandler.getScaleY() / mYRange;
    }

    /** Turns (x, y) value pairs into pixel pairs, in place. */
    public void pointValuesToPixel(float[] pts) {
        final ViewPortHandler vp = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = vp.contentLeft() + (pts[i] - mXMin) * pxPerX() + vp.getTransX();
            pts[i + 1] = vp.contentBottom() - (pts[i + 1] - mYMin) * pxPerY() + vp.getTransY();
        }
    }

    /** Turns (x, y) pixel pairs into value pairs, in place (unchanged while the chart has no size). */
    public void pixelsToValue(float[] pixels) {
        final ViewPortHandler vp = mViewPortHandler;
        if (pxPerX() == 0f || pxPerY() == 0f) return;
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = mXMin + (pixels[i] - vp.contentLeft() - vp.getTransX()) / pxPerX();
            pixels[i + 1] = mYMin + (vp.contentBottom() + vp.getTransY() - pixels[i + 1]) / pxPerY();
        }
    }
}
