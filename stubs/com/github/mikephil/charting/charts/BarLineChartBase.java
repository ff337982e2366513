// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.charts.BarLineChartBase.
// A plain view, not a renderer: it keeps its data, axes, legend, settings, scale and viewport, and
// maps between pixels and values with a linear transform of its viewport. It draws nothing itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Holds data, axes and viewport, but unlike the library chart it draws no axes, grid, legend or
 * description. It also has no touch handling, so drag, pinch and double-tap zoom do nothing.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends ViewGroup {

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private String mDescription = "";
    private boolean mPinchZoomEnabled = false;
    private boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    private boolean mDrawGridBackground = true;
    private float mExtraLeftOffset = 0f;

    public BarLineChartBase(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes the data's min and max after its entries changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public float getXChartMin() {
        return mXAxis.getAxisMinimum(mData == null ? 0f : mData.getXMin());
    }

    public float getXChartMax() {
        return mXAxis.getAxisMaximum(mData == null ? 0f : mData.getXMax());
    }

    private YAxis axis(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    private float yChartMin(YAxis.AxisDependency which) {
        return axis(which).getAxisMinimum(mData == null ? 0f : mData.getYMin());
    }

    private float yChartMax(YAxis.AxisDependency which) {
        return axis(which).getAxisMaximum(mData == null ? 0f : mData.getYMax());
    }

    /** The transform of values against the given axis, for the current ranges and viewport. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        final Transformer t = which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
        final float xMin = getXChartMin(), yMin = yChartMin(which);
        t.prepareMatrixValuePx(xMin, getXChartMax() - xMin, yMin, yChartMax(which) - yMin);
        return t;
    }

    /** The viewport's x scale (the zoom), not the view's. */
    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    /** The viewport's y scale (the zoom), not the view's. */
    @Override
    public float getScaleY() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleY();
    }

    public void setScaleAndCenterOnValues(float scaleX, float scaleY, float xValue, float yValue) {
        centerOnValues(scaleX, scaleY, xValue, yValue, YAxis.AxisDependency.LEFT);
    }

    /** Zooms and centers at once (no animation), then runs onAnimationEnd. */
    public void zoomToScaleAndCenterOnValuesAnimated(float scaleX, float scaleY, float xValue, float yValue,
                                                     YAxis.AxisDependency axis, long duration, Runnable onAnimationEnd) {
        centerOnValues(scaleX, scaleY, xValue, yValue, axis);
        if (onAnimationEnd != null) {
            onAnimationEnd.run();
        }
    }

    /** Zooms so that the given value ranges fill the viewport, and centers, at once (no animation). */
    public void zoomOnRangeAndCenterOnValuesAnimated(float xRange, float yRange, float xValue, float yValue,
                                                     YAxis.AxisDependency axis, long duration) {
        centerOnValues((getXChartMax() - getXChartMin()) / xRange, (yChartMax(axis) - yChartMin(axis)) / yRange,
                xValue, yValue, axis);
    }

    private void centerOnValues(float scaleX, float scaleY, float xValue, float yValue, YAxis.AxisDependency axis) {
        final ViewPortHandler vp = mViewPortHandler;
        vp.setZoomAndTrans(scaleX, scaleY, 0f, 0f);
        final float[] pt = new float[] { xValue, yValue };
        getTransformer(axis).pointValuesToPixel(pt);
        vp.setZoomAndTrans(scaleX, scaleY, vp.contentLeft() + vp.contentWidth() / 2f - pt[0],
                vp.contentTop() + vp.contentHeight() / 2f - pt[1]);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives the whole view to the content rectangle, where the library first reserves offsets
        // for axis labels, legend and extra offsets, so pixel positions here differ from the
        // library's.
        mViewPortHandler.setChartDimens(w, h);
    }

    /**
     * Leaves child views unplaced, while the library chart lays each child out over the whole
     * view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    /**
     * This and the setters below only store their value and nothing here reads it, unlike the
     * library, where these settings steer touch zoom, grid drawing, the description and the left
     * inset.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }
}
