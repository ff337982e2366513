// Stand-in for pager.BottomSheetViewPager of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the view pager that is the map screen's bottom sheet. It holds
// the sheet's state (BottomSheetBehaviorGoogleMapsLike: anchor, expanded, collapsed, hidden),
// places itself for it, and posts the state with the hash of the page it shows; it pages by
// swipes unless swiping is disabled or the page allows no swipe in that direction.
package co.com.zenretia.custombottomsheetbehavior.lib.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventMergedAppBarVisibility;
import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventScrollAppBarVisibility;
import co.com.zenretia.custombottomsheetbehavior.lib.behaviors.BottomSheetBehaviorGoogleMapsLike;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetPosition;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetState;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventViewPagerPageSelected;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventViewPagerScrollStateChanged;
import co.com.zenretia.custombottomsheetbehavior.lib.utils.DimensionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetViewPager extends ViewPager {
    private int mBottomSheetState = BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN;
    private boolean mCollapseable = true;
    private boolean mSwipeDisabled = false;
    private boolean mScrollLeft = true;
    private boolean mScrollRight = true;
    private float mDownX;

    public BottomSheetViewPager(Context context) {
        super(context);
        init();
    }

    public BottomSheetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new EventViewPagerPageSelected(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                EventBus.getDefault().postSticky(new EventViewPagerScrollStateChanged(state));
            }
        });
        applyBottomSheetState();
    }

    public int getBottomSheetState() {
        return mBottomSheetState;
    }

    /** Sets the sheet's state; while the sheet is not collapseable it is neither collapsed nor hidden. */
    public void setBottomSheetState(int state) {
        if (!mCollapseable && (state == BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED
                || state == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN)) {
            return;
        }
        mBottomSheetState = state;
        applyBottomSheetState();
        postBottomSheetState();
    }

    public void setBottomSheetCollapseable(boolean collapseable) {
        mCollapseable = collapseable;
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        mSwipeDisabled = swipeDisabled;
    }

    public void setScrollLeft(boolean scrollLeft) {
        mScrollLeft = scrollLeft;
    }

    public void setScrollRight(boolean scrollRight) {
        mScrollRight = scrollRight;
    }

    /** Hidden below its parent, or showing the toolbar's height (collapsed), the anchor height, or all of it (expanded) */
    private void applyBottomSheetState() {
        setVisibility(mBottomSheetState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        int shown = getHeight();
        if (mBottomSheetState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {
            shown = 0;
        } else if (mBottomSheetState == BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED) {
            shown = DimensionUtils.getToolbarHeight(getContext());
        } else if (mBottomSheetState == BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT) {
            shown = DimensionUtils.getAnchorHeight(getContext());
        }
        setTranslationY(Math.max(0, getHeight() - shown));
        EventBus.getDefault().postSticky(new EventBottomSheetPosition(currentPageHash(), getTop() + (int) getTranslationY()));
    }

    private int currentPageHash() {
        BottomSheetPage page = getAdapter() == null ? null
                : ((BottomSheetPagerAdapter) getAdapter()).getBottomSheetAtPosition(getCurrentItem());
        return page == null ? 0 : page.mPageHash;
    }

    private void postBottomSheetState() {
        boolean expanded = mBottomSheetState == BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED;
        EventBus.getDefault().postSticky(new EventBottomSheetState(mBottomSheetState, currentPageHash()));
        EventBus.getDefault().postSticky(new EventMergedAppBarVisibility(expanded));
        EventBus.getDefault().postSticky(new EventScrollAppBarVisibility(!expanded));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyBottomSheetState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if (getAdapter() != null) {
            ((BottomSheetPagerAdapter) getAdapter()).destroyPages();
        }
        super.onDetachedFromWindow();
    }

    /** The sheet now shows the selected page in its state */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventViewPagerPageSelected event) {
        if (event.mPosition == getCurrentItem()) {
            postBottomSheetState();
        }
    }

    /** Subclasses react here to the sheet's state */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBottomSheetState event) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canSwipe(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canSwipe(event) && super.onTouchEvent(event);
    }

    private boolean canSwipe(MotionEvent event) {
        if (mSwipeDisabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            return true;
        }
        float dx = event.getX() - mDownX;
        return !(dx > 0 && !mScrollLeft) && !(dx < 0 && !mScrollRight);
    }
}
