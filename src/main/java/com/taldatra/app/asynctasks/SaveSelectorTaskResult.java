/*
 * Outcome of SaveSelectorTask: the written selector or null, its id and version, and the success
 * flag.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.hamp.type.Selector;

public final class SaveSelectorTaskResult {
	final Selector mSelector;
	private final long mId;
	final long mVersion;
	final boolean mSaveSucceeded;

	public SaveSelectorTaskResult(Selector dirty, long id, long version, boolean save_succeeded) {
        mSelector = dirty;
		mId = id;
		mVersion = version;
		mSaveSucceeded = save_succeeded;
	}
}
