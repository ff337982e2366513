/*
 * A pager that reports the zoom of the photo now shown and exposes its own size and position as
 * layout parameter values. The size setters write the new value into the existing layout params
 * and set them back, so the change triggers a new layout. The X and Y accessors read and write the
 * left and top margins.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.adapters.PhotoPagerCursorAdapter;

import uk.co.senab.photoview.PhotoView;

public class CustomViewPager extends HackyViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 1.0 unless the adapter is a PhotoPagerCursorAdapter and the view tagged with the
     * current item's resource id, looked up in the adapter's own pager, is a PhotoView; in that
     * case that view's scale is returned.
     */
    public float getCurrentItemScale() {
        float scale;

        if (getAdapter() == null) {
            scale = 1.0F;
        } else if (getAdapter() instanceof PhotoPagerCursorAdapter) {
            PhotoPagerCursorAdapter adapter = (PhotoPagerCursorAdapter) getAdapter();
            long resId = adapter.getResourceIdForPagerPosition(adapter.mViewPager.getCurrentItem());
            View v = adapter.mViewPager.findViewWithTag(resId);
            scale = (v != null && v instanceof PhotoView) ? (((PhotoView) v).getScale()) : (1.0F);
        } else {
            scale = 1.0F;
        }
        return scale;
    }

    public void setContentHeight(int height) {
        // Requires layout params to be present, which holds once the view has been added to a
        // parent or given params.
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        localLayoutParams.height = height;
        setLayoutParams(localLayoutParams);
    }

    public void setContentWidth(int width) {
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        localLayoutParams.width = width;
        setLayoutParams(localLayoutParams);
    }

    public int getContentHeight() {
        return getLayoutParams().height;
    }

    public int getContentWidth() {
        return getLayoutParams().width;
    }

    public int getContentX() {
        // Casts to MarginLayoutParams, so the parent must supply margin-capable layout params or
        // this throws ClassCastException.
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
    }

    @SuppressWarnings("unused")
    public void setContentX(int x) {
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) getLayoutParams();
        m.leftMargin = x;
        setLayoutParams(m);
    }

    public int getContentY() {
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
    }

    @SuppressWarnings("unused")
    public void setContentY(int y) {
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) getLayoutParams();
        m.topMargin = y;
        setLayoutParams(m);
    }
}
