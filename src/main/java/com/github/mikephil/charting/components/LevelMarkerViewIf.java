/*
 * Contract for a chart marker view: fills content from an Entry, gives offsets and measured size,
 * and exposes regular and shifted MarkerView variants.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;

public interface LevelMarkerViewIf {
    void inflateContent(Entry entry);

    int getXOffset(float paramFloat);

    int getYOffset(float paramFloat);

    MarkerView getMarkerViewRegular();

    MarkerView getMarkerViewShifted();

    int getMeasuredHeight();

    int getMeasuredWidth();
}
