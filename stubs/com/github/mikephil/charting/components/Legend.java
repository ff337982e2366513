// Stand-in for MPAndroidChart 2.2 (TaldaTra fork): com.github.mikephil.charting.components.Legend,
// with the fork's single label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    private String mLabel;

    public void setLabel(String label) {
        mLabel = label;
    }
}
