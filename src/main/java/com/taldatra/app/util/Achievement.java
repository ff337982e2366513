/*
 * Immutable pairing of a display title with a tag key; toString yields the title, so lists of
 * these display titles.
 */
package com.taldatra.app.util;

public final class Achievement {
	public final String mDisplayTitle;
	public final String mTagKey;

	public Achievement(String displayTitle, String tagKey) {
		mDisplayTitle = displayTitle;
		mTagKey = tagKey;
	}

	@Override
	public final String toString() {
		return mDisplayTitle;
	}

}
