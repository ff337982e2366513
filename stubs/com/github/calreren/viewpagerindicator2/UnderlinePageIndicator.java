// Stand-in for the calreren ViewPagerIndicator fork's UnderlinePageIndicator (not served here): a
// View drawing a bar under the current page's share of its width, which, when set to fade, fades
// out mFadeDelay ms after the pager settles; page changes are passed on to the listener set on it.
// The app drives the fade itself too (MyBottomSheetPageBase), through the public fields.
package com.github.calreren.viewpagerindicator2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the underline over the whole width, ignoring the view's padding. Its colour (white) and
 * fade step (25 alpha every 30 ms) are fixed in code, whereas the library's indicator reads colour
 * and fade settings from its XML attributes.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager mViewPager;
    public int mFadeDelay = 300;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mFades = true;
    private int mCurrentPage;
    private float mPageOffset;

    public final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFades) {
                return;
            }
            int alpha = Math.max(mPaint.getAlpha() - 25, 0);
            mPaint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, 30);
            }
        }
    };

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void setFades(boolean fades) {
        mFades = fades;
        removeCallbacks(mFadeRunnable);
        mPaint.setAlpha(255);
        if (fades) {
            postDelayed(mFadeRunnable, mFadeDelay);
        }
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // The library's indicator throws IllegalStateException for a pager without an adapter, but
        // this one accepts such a pager and simply draws nothing.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        if (mFades) {
            removeCallbacks(mFadeRunnable);
            mPaint.setAlpha(255);
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mFades) {
            postDelayed(mFadeRunnable, mFadeDelay);
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = getWidth() / (float) count;
        float left = (mCurrentPage + mPageOffset) * pageWidth;
        canvas.drawRect(left, 0, left + pageWidth, getHeight(), mPaint);
    }
}
