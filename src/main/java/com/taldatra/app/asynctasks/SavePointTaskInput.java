/*
 * Holds the page to refresh, the point to save and whether its coordinates changed, which makes
 * SavePointTask recompute mileages.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.hamp.type.Point;

public final class SavePointTaskInput extends SaveTargetTaskInput {
	final MyBottomSheetPageBase mPage;
	final Point mPoint;
	final boolean mCoordsChanged;
	public SavePointTaskInput(MyBottomSheetPageBase page, Point point, boolean coordsChanged) {
		mPage = page;
		mPoint = point;
		mCoordsChanged = coordsChanged;
	}
}
