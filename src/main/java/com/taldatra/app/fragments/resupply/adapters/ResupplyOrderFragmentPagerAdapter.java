/*
 * Supplies the six pages of the resupply order pager in a fixed order: ETA, shipping, collections,
 * product list, product details and cart. Each page position maps to one new fragment, and
 * getCount limits the pager to positions 0 through 5.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.taldatra.app.fragments.resupply.ResupplyCartFragment;
import com.taldatra.app.fragments.resupply.ResupplyCollectionsFragment;
import com.taldatra.app.fragments.resupply.ResupplyEtaFragment;
import com.taldatra.app.fragments.resupply.ResupplyProductDetailsFragment;
import com.taldatra.app.fragments.resupply.ResupplyProductListFragment;
import com.taldatra.app.fragments.resupply.ResupplyShippingFragment;

public final class ResupplyOrderFragmentPagerAdapter extends FragmentPagerAdapter {
	public ResupplyOrderFragmentPagerAdapter(final FragmentManager fm) {
		super(fm);
	}

	@Override
	public final Fragment getItem(final int position) {
		// A position outside 0 to 5 returns null, which getCount's value of 6 keeps the pager from
		// asking for.
		Fragment fragment = null;
		if (position == 0) {
			// A new fragment is built on each call; FragmentPagerAdapter calls getItem only when
			// it has no fragment for that page yet.
			fragment = new ResupplyEtaFragment();
		} else if (position == 1) {
			fragment = new ResupplyShippingFragment();
		} else if (position == 2) {
			fragment = new ResupplyCollectionsFragment();
		} else if (position == 3) {
			fragment = new ResupplyProductListFragment();
		} else if (position == 4) {
			fragment = new ResupplyProductDetailsFragment();
		} else if (position == 5) {
			fragment = new ResupplyCartFragment();
		}
		return fragment;
	}

	@Override
	public final int getCount() {
		return 6;
	}
}
