/*
 * While mStealTouches is true, interception always answers true, so a child's running gesture gets
 * a cancel and the following events go to this layout's own onTouchEvent.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while mStealTouches is set, keeps every touch from its children.
 */
public class TouchStealingFrameLayout extends FrameLayout {

    public boolean mStealTouches = false;

    public TouchStealingFrameLayout(Context context) {
        super(context);
    }

    public TouchStealingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStealTouches(boolean stealTouches) {
        mStealTouches = stealTouches;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mStealTouches || super.onInterceptTouchEvent(ev);
    }
}
