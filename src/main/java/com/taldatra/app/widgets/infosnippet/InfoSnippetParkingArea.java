/*
 * Builds a one-paragraph English description of a parking-area point for a bottom-sheet card.
 * showThisForTarget accepts a target only if it is a Resourcesable wrapping a Point whose tags
 * hold "t" = "p:1" and at least one of the eight keys the description reads. No loader is used, so
 * the text is filled synchronously. setData does nothing until inflateSelf has stored the card
 * view in mInflatedView. reset clears the text again.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Context;
import android.content.Loader;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class InfoSnippetParkingArea extends InfoSnippetBase {
	/**
	 * Returns -1 together with a null loader from onCreateLoader and false from loadAsync, so
	 * nothing is loaded in the background and setData supplies the data directly.
	 */
	@Override
	public final int getLoaderId() {
		return -1;
	}

	@Override
	public final Loader<InfoSnippetDataIf> onCreateLoader(
			MyBottomSheetPageBase page) {
		return null;
	}

	@Override
	public final void onLoadFinished(InfoSnippetDataIf value) {
	}

	@Override
	public final View inflateSelf() {
		// Inflates from the application context with no parent, so the view is not attached here
		// and is only kept in mInflatedView.
		LayoutInflater layoutInflater = (LayoutInflater) MyApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		mInflatedView = layoutInflater.inflate(R.layout.view_bottomcard_bp,
				null, false);
		return mInflatedView;
	}

	@Override
	public final void reset() {
		// The null checks let reset run safely before inflateSelf or on a layout without the text
		// view.
		super.reset();
		if (mInflatedView != null) {
			TextView description = (TextView) mInflatedView
					.findViewById(R.id.text);
			if (description != null) {
				description.setText("");
			}
		}
	}

	@Override
	public final void setData(Object value) {
		if (mInflatedView != null) {
			// These casts are unchecked: a value that is not a Resourcesable wrapping a Point
			// throws ClassCastException, because the checks in showThisForTarget are not repeated
			// here.
			Resourcesable res = (Resourcesable) value;
			Point point = (Point) res.mWrappedThriftObject;
			// With no wrapped point the view keeps its current visibility and text.
			if (point != null) {
				Optional<Integer> totalCount = TagUtils.getIntByKey(point.tags,
						"n:c");
				Optional<Float> sizeLength = TagUtils.getFloatByKey(point.tags,
						"n:lft");
				Optional<Float> sizeWidth = TagUtils.getFloatByKey(point.tags,
						"n:wft");
				Optional<String> surface = TagUtils.getStringByKey(point.tags,
						"sfc");

				// The parking area type is read but not shown
				TagUtils.getIntByKey(point.tags, "pat");

				Optional<Integer> showATOfficial = TagUtils.getIntByKey(
						point.tags, "pat:atoff");
				Optional<String> useVolume = TagUtils.getStringByKey(point.tags,
						"use");
				Optional<Integer> hasGate = TagUtils.getIntByKey(point.tags,
						"gt");

				mInflatedView.setVisibility(View.VISIBLE);

				// The opening phrase is "This " plus the lowercased surface and a space, then
				// "parking area ". For example, surface "Gravel" gives "This gravel parking area
				// ".
				StringBuilder line = new StringBuilder();
				line.append("This ");
				String laneType = surface.isPresent() ? surface.get()
						.toLowerCase(Locale.US) + " " : "";
				line.append(laneType);
				line.append("parking area ");
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						line.toString());
				if (totalCount.isPresent()) {
					ssb.append("has room for "
							+ String.valueOf(totalCount.get()) + " cars. ");
				}
				// "It " is prefixed only when the car-count sentence came first, so that the sizes
				// start a new sentence. For example, count 12 and length 40.5 give "has room for
				// 12 cars. It is 40.5 ft long. ", while length alone gives "parking area is 40.5
				// ft long. ".
				if (sizeLength.isPresent() && sizeWidth.isPresent()) {
					if (totalCount.isPresent()) {
						ssb.append("It ");
					}
					ssb.append("is " + String.valueOf(sizeLength.get())
							+ " ft long and "
							+ String.valueOf(sizeWidth.get()) + " ft wide. ");
				} else if (sizeLength.isPresent()) {
					if (totalCount.isPresent()) {
						ssb.append("It ");
					}
					ssb.append("is " + String.valueOf(sizeLength.get())
							+ " ft long. ");
				} else if (sizeWidth.isPresent()) {
					if (totalCount.isPresent()) {
						ssb.append("It ");
					}
					ssb.append("is " + String.valueOf(sizeWidth.get())
							+ " ft wide. ");
				}
				// Only the exact value 1 adds this sentence, and any other value adds nothing.
				if (showATOfficial.isPresent() && showATOfficial.get() == 1) {
					ssb.append("This is an A.T. Official Parking area. ");
				}
				if (useVolume.isPresent()) {
					ssb.append("The volume of use is "
							+ useVolume.get().toLowerCase(Locale.US) + ". ");
				}
				if (hasGate.isPresent()) {
					// 0 means no gate, and any other value, including negatives, is reported as a
					// gate.
					if (hasGate.get().intValue() == 0) {
						ssb.append("There is no access gate. ");
					} else {
						ssb.append("There is an access gate. ");
					}
				}
				// The whole text is replaced on each call, so earlier descriptions never
				// accumulate.
				TextView description = (TextView) mInflatedView
						.findViewById(R.id.text);
				description.setText(ssb);
			}
		}
	}

	@Override
	public final boolean loadAsync() {
		return false;
	}

	@Override
	public final boolean showThisForTarget(Object value) {
		boolean result = false;

		if (InfoSnippetBase.showThisForSelector()) {
			if (value != null) {
				if (value instanceof Resourcesable) {
					Resourcesable res = (Resourcesable) value;
					if (res.mWrappedThriftObject instanceof Point) {
						Point point = (Point) res.mWrappedThriftObject;
						if (point.tags != null) {
							// The key check below runs only for points tagged "t" = "p:1".
							if (TagUtils.containsTag(point.tags, "t", "p:1")) {
								List<String> list = new ArrayList<String>();
								list.add("n:c");
								list.add("n:lft");
								list.add("n:wft");
								list.add("sfc");
								list.add("pat");
								list.add("pat:atoff");
								list.add("use");
								list.add("gt");
								// One present key is enough, and the loop stops at the first
								// match.
								for (String key : list) {
									if (TagUtils.containsKey(point.tags, key)) {
										result = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
}
