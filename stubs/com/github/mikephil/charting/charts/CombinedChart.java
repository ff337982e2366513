// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.charts.CombinedChart.
// Line and scatter data in one chart. It draws no lines or shapes; it hands each scatter data set
// with its entries' pixel positions to the app's CustomDrawableHandler, keeps the selected entry,
// fills the entry's marker view on selection and hands a tap on that marker view to it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.components.LevelMarkerViewIf;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.CustomDrawableHandler;
import com.github.mikephil.charting.utils.SelectionDetail;

import java.util.List;

/**
 * Unlike the library's combined chart, it draws no line data and no scatter shapes itself. Only
 * scatter sets reach the drawable handler, and the selected entry's marker view is filled but
 * never drawn here.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        LINE, SCATTER
    }

    private DrawOrder[] mDrawOrder = new DrawOrder[] { DrawOrder.LINE, DrawOrder.SCATTER };
    private CustomDrawableHandler mCustomDrawableHandler;
    private SelectionDetail mSelection;
    private float mDownX, mDownY;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(CombinedData data) {
        mSelection = null;
        super.setData(data);
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public ScatterData getScatterData() {
        return mData == null ? null : mData.getScatterData();
    }

    /**
     * Only stored and nothing here reads it, whereas the library draws its data types in this
     * order.
     */
    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    public void setCustomDrawableHandler(CustomDrawableHandler handler) {
        mCustomDrawableHandler = handler;
    }

    /** Selects (highlights) the entry and fills its marker view with it. */
    public void performSelection(SelectionDetail selection) {
        mSelection = selection;
        final LevelMarkerViewIf markerView = markerViewOf(selection.entry);
        if (markerView != null) {
            markerView.inflateContent(selection.entry);
        }
        invalidate();
    }

    /**
     * The marker view of an entry: the fork read it off the app's marker data
     * (ElevProfileMarker.mMarkerView); this stand-in, outside the app, reads that public field.
     */
    private static LevelMarkerViewIf markerViewOf(Entry e) {
        final Object data = e.getData();
        if (data == null) return null;
        try {
            final Object view = data.getClass().getField("mMarkerView").get(data);
            return view instanceof LevelMarkerViewIf ? (LevelMarkerViewIf) view : null;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    private float[] pixelOf(Entry e) {
        final float[] pt = new float[] { e.getXVal(), e.getVal() };
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
        return pt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCustomDrawableHandler == null || getScatterData() == null) return;
        for (IScatterDataSet set : getScatterData().getDataSets()) {
            final ScatterBuffer buffer = new ScatterBuffer(set.getEntryCount() * 2);
            for (int i = 0; i < set.getEntryCount(); i++) {
                buffer.buffer[2 * i] = set.getEntryForIndex(i).getXVal();
                buffer.buffer[2 * i + 1] = set.getEntryForIndex(i).getVal();
            }
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(buffer.buffer);
            final int count = canvas.save();
            canvas.clipRect(mViewPortHandler.getContentRect());
            mCustomDrawableHandler.drawDataSet(canvas, set, mViewPortHandler, buffer);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Only detects taps, by the system touch slop between down and up. There is no dragging,
     * pinching or flinging, and every event is claimed by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            onTap(ev.getX(), ev.getY());
        }
        super.onTouchEvent(ev);
        return true;
    }

    /**
     * A tap on the shown marker view goes to that view; else, with highlight per tap, the nearest
     * visible entry of a highlight-enabled scatter data set within the touch radius is selected.
     */
    private void onTap(float x, float y) {
        if (mSelection != null) {
            final LevelMarkerViewIf markerView = markerViewOf(mSelection.entry);
            if (markerView != null) {
                final float[] pt = pixelOf(mSelection.entry);
                final float left = pt[0] + markerView.getXOffset(pt[0]);
                final float top = pt[1] + markerView.getYOffset(pt[1]);
                if (x >= left && x <= left + markerView.getMeasuredWidth()
                        && y >= top && y <= top + markerView.getMeasuredHeight()) {
                    if (!markerView.getMarkerViewRegular().onClick(mSelection.entry)) {
                        mSelection = null;
                        invalidate();
                    }
                    return;
                }
            }
        }
        if (!mHighlightPerTapEnabled) return;
        SelectionDetail nearest = null;
        // Line data is never hit-tested, and a tap farther than 24 dp from every visible entry of
        // a highlight-enabled scatter set clears the selection.
        double nearestDist = 24f * getResources().getDisplayMetrics().density;
        final ScatterData scatterData = getScatterData();
        if (scatterData != null) {
            final List<IScatterDataSet> sets = scatterData.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                final IScatterDataSet set = sets.get(s);
                if (!set.isHighlightEnabled()) continue;
                for (Entry e : set.getEntries()) {
                    if (!e.isVisible()) continue;
                    final float[] pt = pixelOf(e);
                    final double dist = Math.hypot(pt[0] - x, pt[1] - y);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = new SelectionDetail(e, mData.getAllData().indexOf(scatterData), s, set);
                    }
                }
            }
        }
        if (nearest != null) {
            performSelection(nearest);
        } else {
            mSelection = null;
            invalidate();
        }
    }
}
