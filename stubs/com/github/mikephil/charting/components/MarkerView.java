// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.components.MarkerView,
// the view shown over a selected entry; the fork fills it with inflateContent(Entry) and hands it
// the taps on it through onClick(Entry).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the view with the entry's content. */
    public abstract void inflateContent(Entry e);

    /** Offset of the view's left edge from the entry's x pixel. */
    public abstract int getXOffset(float xpos);

    /** Offset of the view's top edge from the entry's y pixel. */
    public abstract int getYOffset(float ypos);

    /** A tap on the shown view; returns true if it consumed the tap, false to let the chart clear the selection. */
    public abstract boolean onClick(Entry entry);
}
