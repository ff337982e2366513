/*
 * A FrameLayout whose x position is read and set as a fraction of its width through a
 * SlideableController. With width 400, setXfraction(0.5) sets x to 200, and while the width is
 * still 0 the move waits until the next pre-draw.
 */
package com.taldatra.app.widgets.slideable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlideableFrameLayout extends FrameLayout {

    public SlideableFrameLayout(Context context) {
        super(context);
    }

    public SlideableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
