/*
 * A RecyclerView that never consumes touches itself. On every measure it sets a
 * GridLayoutManager's column count to the number of 55.5dp cells that fit in the offered width.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AutoSpanCountRecyclerView extends RecyclerView {

    public AutoSpanCountRecyclerView(Context context) {
        super(context);
    }

    public AutoSpanCountRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSpanCountRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touch events unhandled, so the list does not scroll or react to
        // touches of its own.
        return false;
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        final int ITEM_WIDTH_PX = (int) (55.5 * getResources().getDisplayMetrics().density);

        int width = View.MeasureSpec.getSize(widthSpec);
        if (width != 0) {
            // Example: density 2.0 gives 111px cells, and a 720px width yields 6 spans. A zero
            // width, or a width below one cell, leaves the span count unchanged, since a grid
            // needs at least one span.
            int spans = width / ITEM_WIDTH_PX;
            if (spans > 0) {
                RecyclerView.LayoutManager lm = getLayoutManager();
                if (lm instanceof GridLayoutManager) {
                    ((GridLayoutManager) lm).setSpanCount(spans);
                }
            }
        }
    }
}
