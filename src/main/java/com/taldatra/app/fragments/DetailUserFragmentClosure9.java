package com.taldatra.app.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldatra.app.adapters.UserLocationMileageTextViewPagerAdapter;

final class DetailUserFragmentClosure9 implements View.OnClickListener {
        final DetailUserFragment fragment;
        final ViewPager viewPager;
        final UserLocationMileageTextViewPagerAdapter adapter;

        DetailUserFragmentClosure9(DetailUserFragment fragment, ViewPager viewPager, UserLocationMileageTextViewPagerAdapter adapter) {
            this.fragment = fragment;
            this.viewPager = viewPager;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            final int iCurIndex = viewPager.getCurrentItem();
            final int iPageCount = adapter.getCount();

            // Advance to the next page, wrapping around to the first.
            final int iCurrentShowIndex = (iCurIndex + 1) >= iPageCount ? 0 : iCurIndex + 1;

            viewPager.setCurrentItem(iCurrentShowIndex);
        }
    }
