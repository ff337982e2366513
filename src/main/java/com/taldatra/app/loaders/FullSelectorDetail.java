/*
 * Pairs a selector with a cursor over its version history, as filled in by
 * FullSelectorDetailLoader.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;

import com.taldatra.hamp.type.Selector;

public final class FullSelectorDetail {
	final public Selector mSelector;
	final public Cursor mVersionsCursor;
	
	public FullSelectorDetail(final Selector selector, final Cursor versionsCursor) {
		mSelector = selector;
		mVersionsCursor = versionsCursor;
	}
}
