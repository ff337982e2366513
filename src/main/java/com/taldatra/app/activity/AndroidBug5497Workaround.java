/*
 * Resizes the activity's content child and the map fragment's bottom sheets whenever the visible
 * window area changes while a GoogleMapFragment is active. The constructor takes the first child
 * of android.R.id.content and registers a global layout listener on it. On each layout pass the
 * listener reads the window's visible frame and compares it with the width and height it
 * remembered from earlier passes. A width change is handled as a rotation and resets the child's
 * height. A height change is handled as the soft keyboard showing or hiding: the child is sized to
 * the visible area, and updateMinHeight passes a minimum height to the bottom sheets.
 */
package com.taldatra.app.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import co.com.zenretia.custombottomsheetbehavior.lib.utils.DimensionUtils;

import com.taldatra.app.fragments.GoogleMapFragment;

/**
 * Resizes the content view when the soft keyboard appears or disappears while the map fragment is active,
 * and adjusts the bottom sheet heights accordingly.
 */
public final class AndroidBug5497Workaround
{
    private MainActivity mActivity;
    /**
     * The first child of the content frame; the listener rewrites its layout height.
     */
    private View         mChildOfContent;
    /**
     * Visible height from the last handled height change; it starts at 0 and is only updated after
     * a height change has been applied.
     */
    private int          usableHeightPrevious;
    /**
     * Starts at 0, so the first layout pass with the map active always takes the rotation branch
     * and returns.
     */
    private int usableWidthPrevious                         = 0;
    /**
     * The child's own layout params, edited in place; each edit takes effect through
     * requestLayout.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    
    /**
     * Expects the activity's content view to be set already, so that the content frame has a child
     * whose layout params are FrameLayout params.
     */
    AndroidBug5497Workaround(MainActivity activity)
    {
        mActivity = activity;
        FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public final void onGlobalLayout()
            {
                // The active fragment is read on every pass, so layout changes while another
                // fragment is shown are ignored and not remembered.
                if (mActivity.mActiveFragment instanceof GoogleMapFragment)
                {
                    Rect r = new Rect();
                    mChildOfContent.getWindowVisibleDisplayFrame(r);
                    int usableWidthNow               = r.right - r.left;
                    
                    Rect r2 = new Rect();
                    mChildOfContent.getWindowVisibleDisplayFrame(r2);
                    int usableHeightNow               = r2.bottom - r2.top;

                    /* width changed: the orientation changed */
                    if (usableWidthNow != usableWidthPrevious)
                    {
                        usableWidthPrevious = usableWidthNow;

                        // Landscape when the visible width exceeds the visible height, for example
                        // a 1920 by 1080 frame.
                        if (usableWidthPrevious > usableHeightNow)
                        {
                            /* landscape: use the full root view height */
                            frameLayoutParams.height = mChildOfContent.getRootView().getHeight();
                        }
                        else
                        {
                            /* portrait: root view height without the status bar */
                            frameLayoutParams.height = mChildOfContent.getRootView().getHeight() -
                                                       (0 * DimensionUtils.getNavBarHeight(mActivity)) -
                                                       DimensionUtils.getActualStatusBarHeight(mActivity);
                        }

                        mChildOfContent.requestLayout();
                        // Returning here skips the height check for this pass and leaves
                        // usableHeightPrevious unchanged, so the next pass whose height differs
                        // runs the keyboard branch.
                        return;
                    }

                    if (usableHeightNow != usableHeightPrevious)
                    {
                        /* the soft keyboard is coming up or leaving; the difference tells whether it is up */
                        int heightDifference = mChildOfContent.getRootView().getHeight() - usableHeightNow;
                        // The keyboard counts as up when the hidden part exceeds a quarter of the
                        // root height. With a root of 2000 px and a visible height of 1200, the
                        // difference is 800 and 800 > 500, so it is up; with 1900 visible the
                        // difference is 100, so it is hidden. At density 2.0 the minimum height
                        // passed on is 800 + 96 = 896.
                        if (heightDifference > (mChildOfContent.getRootView().getHeight() / 4))
                        {
                            int currentState = ((GoogleMapFragment) mActivity.mActiveFragment).mApi.getBottomSheetState();
                            
                            // Leaves the layout alone unless the bottom sheet state is 3 or 4;
                            // usableHeightPrevious is not updated, so the next pass checks again.
                            if (currentState != 3 && currentState != 4)
                            {
                                return;
                            }

                            /* keyboard probably just became visible. */
                            frameLayoutParams.height = mChildOfContent.getRootView().getHeight() -
                                                       heightDifference;
                            /* 48dp above the keyboard height for the bottom sheet */
                            updateMinHeight(heightDifference + (int)(48 * MainActivity.sDensity));
                        }
                        else
                        {
                            /* keyboard probably just became hidden */
                            
                            if (MainActivity.sConfiguration.screenWidthDp > MainActivity.sConfiguration.screenHeightDp)
                            {
                                /* landscape: root view height without the status bar */
                                frameLayoutParams.height = mChildOfContent.getRootView().getHeight() -
                                                           DimensionUtils.getActualStatusBarHeight(mActivity);
    
                                // With the keyboard gone the bottom sheets get a minimum height of
                                // 0 again.
                                updateMinHeight(0);
                            }
                            else
                            {
                                /* portrait: root view height without the status bar */
                                frameLayoutParams.height = mChildOfContent.getRootView().getHeight() -
                                                           (0 * DimensionUtils.getNavBarHeight(mActivity)) -
                                                           DimensionUtils.getActualStatusBarHeight(mActivity);
    
                                updateMinHeight(0);
                            }
    
                        }
                        
                        mChildOfContent.requestLayout();
                        // Stored only after the change is applied, so the same height on a later
                        // pass causes no further work.
                        usableHeightPrevious = usableHeightNow;
                    }
                }
            }
        });
    }
    
    /**
     * Expects the map fragment to be registered under tag "0"; negative values are clamped to 0
     * before reaching the bottom sheets.
     */
    private void updateMinHeight(int value)
    {
        GoogleMapFragment fragment = (GoogleMapFragment) mActivity.getFragmentManager().findFragmentByTag("0");
        fragment.mApi.setAllBottomSheetHeightsForKeyboardOpen(Math.max(0, value));
    }
}
