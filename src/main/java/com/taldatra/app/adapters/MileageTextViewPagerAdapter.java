/*
 * Pages a ViewPager through a list of text, one auto-fitting text view per entry. The pages are
 * rebuilt whenever setList replaces the list.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public final class MileageTextViewPagerAdapter extends PagerAdapter {

    private ViewPager mViewPager = null;
    private List<CharSequence> mList = new ArrayList<>();

    public MileageTextViewPagerAdapter(ViewPager aViewPager, List<CharSequence> aList) {
        mViewPager = aViewPager;
        mList = aList;
    }

    public void setList(List<CharSequence> aList) {
        mList = aList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, so no page keeps text from the previous list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater =
                (LayoutInflater) container.getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the addView call below supplies the full-size
        // layout params.
        AutofitTextView tv = (AutofitTextView) layoutInflater.inflate(R.layout.pager_item_mileage, null);
        tv.setText(mList.get(position).toString());
        container.addView(tv, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return tv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns.
        return view == object;
    }

}
