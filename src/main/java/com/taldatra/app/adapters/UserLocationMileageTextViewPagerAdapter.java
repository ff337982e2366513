/*
 * Shows one CharSequence per ViewPager page, each in an AutofitTextView inflated from
 * pager_item_user_location. setList swaps the backing list, and because getItemPosition answers
 * POSITION_NONE for every page, each page is destroyed and rebuilt with the new text; a null list
 * counts as zero pages.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Display list of texts in auto-fitting text views
 */
public final class UserLocationMileageTextViewPagerAdapter extends PagerAdapter {

    private ViewPager mViewPager;
    private List<CharSequence> mList;

    public UserLocationMileageTextViewPagerAdapter(ViewPager viewPager,
                                                    List<CharSequence> list) {
        // These defaults are replaced by the arguments right away; the list is kept by reference,
        // not copied.
        mViewPager = null;
        mList = new ArrayList<>();

        mViewPager = viewPager;
        mList = list;
    }

    /**
     * Null is accepted and empties the pager through getCount.
     */
    public final void setList(List<CharSequence> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    // POSITION_NONE makes the pager recreate every item on notifyDataSetChanged.
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return instantiateItemView(container, position);
    }

    private View instantiateItemView(final ViewGroup container,
            final int position) {

        // The inflater comes from the application instance, not the container's context, and
        // inflation uses a null parent.
        LayoutInflater layoutInflater = (LayoutInflater) MyApplication.getInstance().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        AutofitTextView mileageTextView = null;
        // The layout's root must be an AutofitTextView or this cast throws.
        mileageTextView = (AutofitTextView) layoutInflater
                .inflate(R.layout.pager_item_user_location,
                        null, false);

        // The pager asks only for positions below getCount, so the list is non-null here.
        mileageTextView.setText(mList.get(position));

        // Added to fill the page; destroyItem later removes this same view, which is also the key
        // object.
        container.addView(mileageTextView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        return mileageTextView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
