// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.components.XAxis
// (the fork's x axis holds float values with a min and max).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
