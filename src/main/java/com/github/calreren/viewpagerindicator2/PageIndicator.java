package com.github.calreren.viewpagerindicator2;

import android.support.v4.view.ViewPager;

/**
 * Extends the pager listener, so the indicator itself receives page change events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    /**
     * Set a page change listener which will receive forwarded events.
     * @param listener the listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
