// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.buffer.ScatterBuffer,
// the pixel positions (x, y pairs) of a scatter data set's entries, in entry order.
package com.github.mikephil.charting.buffer;

public class ScatterBuffer {

    public final float[] buffer;

    public ScatterBuffer(int size) {
        buffer = new float[size];
    }

    public int size() {
        return buffer.length;
    }
}
