/*
 * Carries a town save request: the detail page to update afterwards, the relation to write, and
 * whether its coordinates changed so mileage must be recomputed.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.hamp.type.Relation;

public final class SaveTownTaskInput extends SaveTargetTaskInput {
	final MyBottomSheetPageBase mPage;
	final Relation mTown;
	final boolean mCoordsChanged;
	
	public SaveTownTaskInput(final MyBottomSheetPageBase page, final Relation town, final boolean coordsChanged) {
		super();
		mPage = page;
		mTown = town;
		mCoordsChanged = coordsChanged;
	}
}
