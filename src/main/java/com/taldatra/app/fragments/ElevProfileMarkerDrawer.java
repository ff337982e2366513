package com.taldatra.app.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.CustomDrawableHandler;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.taldatra.app.mapping.markers.ElevProfileMarker;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Datatype;

import java.util.Collection;

final class ElevProfileMarkerDrawer implements CustomDrawableHandler {

    final ElevProfileFragment fragment;

    ElevProfileMarkerDrawer(ElevProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void drawDataSet(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, ScatterBuffer buffer) {

        final Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();

        // The buffer holds two floats per entry, x then y, so entry i/2 sits at buffer[i] and
        // buffer[i + 1]; for example, i = 4 reads entry 2.
        for (int i = 0; i < buffer.size(); i += 2) {

            final Entry e = dataSet.getEntryForIndex(i / 2);
            if (!e.isVisible()) continue;
            final ElevProfileMarker epm = ((ElevProfileMarker) e.getData());

            // First determine whether the zoom level is within the range for rendering this marker

            final Pair<LongSparseArray<Float>, LongSparseArray<Float>> rofcg = ((ScatterDataSet) dataSet).renderingOrderForClusterGroup.get(epm.mClusterGroup, null);
            if (rofcg == null || rofcg.first == null || rofcg.second == null) continue; // No rendering order data

            // An id missing from the min map defaults to Float.MAX_VALUE, so the marker is skipped
            // at every scale.
            final float smin = rofcg.first.get(epm.mId, Float.MAX_VALUE);
            if (viewPortHandler.getScaleX() < smin) continue; // Don't render if zoom is below min

            // An id missing from the max map defaults to Float.MIN_VALUE, the smallest positive
            // float, so any usual scale exceeds it and the marker is skipped.
            final float smax = rofcg.second.get(epm.mId, Float.MIN_VALUE);
            if (viewPortHandler.getScaleX() > smax) continue; // Don't render if zoom is above max

            // Retrieve the bitmap...

            Bitmap bmp;
            if (epm.mIsTownMarker) {
                // Town labels are built once per id and cached, so later frames reuse the same
                // bitmap.
                bmp = ElevProfileFragment.sTownMarkerBitmapCache.get(epm.mId);
                if (bmp == null) {
                    bmp = fragment.mIconFactory.makeIcon(epm.mTitle);
                    ElevProfileFragment.sTownMarkerBitmapCache.put(epm.mId, bmp);
                }
            }
            else if (epm.mDatatype == Datatype.POINT) {
                final int res = Attributes.getInstance().getSingleIconResourceSmall(epm.mAttributeSet, tagList);
                bmp = Attributes.getInstance().getBitmap(res, null);
            } else if (epm.mDatatype == Datatype.USER) {
                bmp = Attributes.sUserBitmapCache.get(epm.mId);
            } else throw new IllegalStateException("Invalid marker type");
            if (bmp == null) {
                throw new IllegalStateException("Null bitmap.");
            }

            // Determine whether the rendered image is within the bounds...

            final float anchorU = epm.mAnchorU, anchorV = epm.mAnchorV;

            final float w = bmp.getWidth();
            // The anchor places the bitmap around the point; with w = 40, anchorU = 0.5 and x =
            // 100, it spans 80 to 120.
            final float xl = buffer.buffer[i] - w * (anchorU), xr = buffer.buffer[i] + w * (1 - anchorU);
            if (!viewPortHandler.isInBoundsLeft(xr) || !viewPortHandler.isInBoundsRight(xl)) continue;

            final int h = bmp.getHeight();
            final float yu = buffer.buffer[i + 1] - h * anchorV, yl = buffer.buffer[i + 1] + h * (1 - anchorV);
            if (!viewPortHandler.isInBoundsTop(yl) || !viewPortHandler.isInBoundsBottom(yu)) continue;

            // Determine whether it's in the ACTUAL visible view port vs. in its max chart's bounds. Allow overflowing onto the max bounds, so that scrolling from within to an out of bounds data-point gives a smooth transition, but not so far as to not draw anything.

            // Cheap, reliable way to get the leftmost/rightmost points: compute with container rect dimensions
            // (Might consider using viewPortHandler.getContentRect() and saving it instead)
            final float[] ofs = new float[4];
            // Only the x values are used after conversion; the y slots just fill the pairs.
            ofs[0] = viewPortHandler.contentLeft(); ofs[1] = viewPortHandler.contentBottom();
            ofs[2] = viewPortHandler.contentRight(); ofs[3] = viewPortHandler.contentBottom();
            fragment.mChart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(ofs);
            final float chartXMin = ofs[0], chartXMax = ofs[2];
            boolean isOutsideBounds = false;
            // The 1e-5f tolerance lets an entry that rounds to just above the chart minimum still
            // count as the first point.
            if (e.getXVal() - 1e-5f <= fragment.mChart.getXChartMin() && chartXMin <= fragment.mChart.getXChartMin()
                    || e.getXVal() >= fragment.mChart.getXChartMax() && chartXMax >= fragment.mChart.getXChartMax())
            {
                isOutsideBounds = true;
                // This pops the clip, so the marker may overflow the content rect at the chart's
                // ends.
                c.restore(); // disable the clip path
            }

            // Render (overflowing past the chart's range if the clip path was disabled)
            c.drawBitmap(bmp, xl, yu, ElevProfileFragment.sAlphaPaint);

            // Re-enable after drawing the marker outside of the chart bounds if necessary
            if (isOutsideBounds) {
                // Saving and re-clipping restores the clip for the remaining markers and keeps the
                // canvas save count balanced.
                c.save();
                c.clipRect(viewPortHandler.getContentRect());
            }
        }
    }
}
