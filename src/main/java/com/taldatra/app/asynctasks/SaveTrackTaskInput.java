/*
 * Carries a track save request: the detail page to update afterwards and the track to write,
 * possibly tagged with a GPX filename.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.hamp.type.Track;

public final class SaveTrackTaskInput extends SaveTargetTaskInput {
	final MyBottomSheetPageBase mPage;
	final Track mTrack;
	
	public SaveTrackTaskInput(final MyBottomSheetPageBase page, final Track track) {
		super();
		mPage = page;
		mTrack = track;
	}
}
