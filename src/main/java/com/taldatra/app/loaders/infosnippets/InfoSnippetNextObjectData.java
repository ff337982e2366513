/*
 * Holds the nearest tagged points ahead of and behind the displayed object, filled once by the
 * loader in this package.
 */
package com.taldatra.app.loaders.infosnippets;

import com.taldatra.app.widgets.infosnippet.InfoSnippetDataIf;
import com.taldatra.hamp.type.Point;

import java.util.List;

public final class InfoSnippetNextObjectData implements InfoSnippetDataIf {
	public final List<Point> mAhead, mBehind;

	InfoSnippetNextObjectData(List<Point> ahead, List<Point> behind) {
		mAhead = ahead;
		mBehind = behind;
	}
}
