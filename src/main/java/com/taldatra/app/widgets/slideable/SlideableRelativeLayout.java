/*
 * The same sliding behavior on a RelativeLayout. getXfraction returns x divided by width, or 0
 * while the width is unknown. setXfraction multiplies by the width and defers to the next pre-draw
 * if the view has not been measured yet.
 */
package com.taldatra.app.widgets.slideable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlideableRelativeLayout extends RelativeLayout {

    public SlideableRelativeLayout(Context context) {
        super(context);
    }

    public SlideableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SlideableController mController = new SlideableController(this);

    public float getXfraction() {
        return mController.getXfraction();
    }

    public void setXfraction(float fraction) {
        mController.setXfraction(fraction);
    }
}
