// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.utils.ViewPortHandler.
// The chart's content rectangle, its zoom (scale) within limits and its pan (translation) in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Keeps no offsets: the content rectangle is always the whole chart, and offsetLeft and offsetTop
 * are its left and top, which are zero. The library's handler instead insets the content by the
 * chart's offsets.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mScaleX = 1f, mScaleY = 1f;
    private float mMinScaleX = 1f, mMaxScaleX = Float.MAX_VALUE;
    private float mMinScaleY = 1f, mMaxScaleY = Float.MAX_VALUE;
    private float mTransX = 0f, mTransY = 0f;

    /** Sets the content rectangle to the chart's size. */
    public void setChartDimens(float width, float height) {
        mContentRect.set(0, 0, width, height);
        setZoomAndTrans(mScaleX, mScaleY, mTransX, mTransY);
    }

    /**
     * Sets scale and translation, each limited: the scale to its minimum and maximum, the
     * translation so that the zoomed content still covers the content rectangle.
     */
    public void setZoomAndTrans(float scaleX, float scaleY, float transX, float transY) {
        mScaleX = Math.min(Math.max(scaleX, mMinScaleX), mMaxScaleX);
        mScaleY = Math.min(Math.max(scaleY, mMinScaleY), mMaxScaleY);
        mTransX = Math.min(Math.max(transX, -contentWidth() * (mScaleX - 1f)), 0f);
        mTransY = Math.max(Math.min(transY, contentHeight() * (mScaleY - 1f)), 0f);
    }

    /**
     * Takes a minimum below 1 as it is, where the library raises it to 1.
     */
    public void setMinimumScaleX(float xScale) {
        mMinScaleX = xScale;
        setZoomAndTrans(mScaleX, mScaleY, mTransX, mTransY);
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale;
        setZoomAndTrans(mScaleX, mScaleY, mTransX, mTransY);
    }

    public void setMinimumScaleY(float yScale) {
        mMinScaleY = yScale;
        setZoomAndTrans(mScaleX, mScaleY, mTransX, mTransY);
    }

    public void setMaximumScaleY(float yScale) {
        mMaxScaleY = yScale;
        setZoomAndTrans(mScaleX, mScaleY, mTransX, mTransY);
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y;
    }

    public boolean isInBoundsBottom(float y) {
        return mContentRect.bottom >= y;
    }
}
