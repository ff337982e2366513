/*
 * Places two arrows on the left and right middle of this layout and, through bind, moves a
 * ViewPager under them. Each arrow steps the pager by its fixed offset, and
 * refreshArrowVisibility, run on bind and on each page selection, shows an arrow only when a page
 * lies on its side.
 */
package com.taldatra.app.widgets.viewpagerarrowindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldatra.app.R;

/**
 * Holds a ViewPager between two arrows: an arrow shows only where there is a page on its side,
 * and a tap on it moves the pager one page that way.
 */
public class ViewPagerArrowIndicator extends RelativeLayout {

    /**
     * Set by bind and read by the arrow clicks and the visibility check.
     */
    private ViewPager mViewPager;
    private final ImageView mArrowLeft;
    private final ImageView mArrowRight;

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The step is the page offset a tap on that arrow applies: -1 for left, +1 for right.
        mArrowLeft = addArrow(ALIGN_PARENT_LEFT, -1);
        mArrowRight = addArrow(ALIGN_PARENT_RIGHT, 1);
    }

    private ImageView addArrow(int alignment, final int step) {
        ImageView arrow = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(alignment);
        lp.addRule(CENTER_VERTICAL);
        // INVISIBLE keeps the arrow's space in the layout until bind decides whether it shows.
        arrow.setVisibility(INVISIBLE);
        arrow.setContentDescription(step < 0 ? "Previous" : "Next");
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smooth scroll; the onPageSelected listener from bind then updates both arrows.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + step, true);
            }
        });
        addView(arrow, lp);
        return arrow;
    }

    /**
     * Moves the pager into this view, under the arrows, where its parent had it.
     */
    public void bind(ViewPager viewPager) {
        mViewPager = viewPager;
        ViewGroup parent = (ViewGroup) viewPager.getParent();
        // A pager that is already a child stays where it is; otherwise it is moved here at index 0
        // so the arrows added in the constructor draw on top of it, and only its width and height
        // are carried over.
        if (parent != this) {
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            if (parent != null) {
                parent.removeView(viewPager);
            }
            addView(viewPager, 0, new LayoutParams(lp.width, lp.height));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshArrowVisibility();
            }
        });
        refreshArrowVisibility();
    }

    /**
     * One drawable serves both arrows, the right one rotated 180 degrees to point the other way.
     */
    public void setArrowIndicatorRes() {
        mArrowLeft.setImageResource(R.drawable.arrow_left);
        mArrowRight.setImageResource(R.drawable.arrow_left);
        mArrowRight.setRotation(180);
    }

    public void refreshArrowVisibility() {
        // Example: with 3 pages, page 0 shows only the right arrow and page 2 only the left; with
        // 0 or 1 pages both stay hidden, since current < count - 1 fails.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        int current = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        mArrowLeft.setVisibility(current > 0 ? VISIBLE : INVISIBLE);
        mArrowRight.setVisibility(current < count - 1 ? VISIBLE : INVISIBLE);
    }
}
