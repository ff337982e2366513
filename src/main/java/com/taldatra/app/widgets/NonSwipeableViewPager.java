/*
 * Gates the pager's drag handling on mAllowSwipe: both touch methods return false while it is
 * cleared, so the pager neither takes touches from its pages nor scrolls.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be swiped only while swiping is allowed; setCurrentItem always works.
 */
public class NonSwipeableViewPager extends ViewPager {

    private boolean mAllowSwipe = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event the pager receives.
     */
    public void setAllowSwipe(boolean allowSwipe) {
        mAllowSwipe = allowSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mAllowSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mAllowSwipe && super.onTouchEvent(ev);
    }
}
