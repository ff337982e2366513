/*
 * Outcome of SaveResourcesableTask: a copy of the written resource or null, its id, and the
 * success flag; version is always stored as 0.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.loaders.Resourcesable;

public final class SaveResourcesableTaskResult {
	private final Resourcesable mResourcesable;
	private final long mId;
	private final long mVersion;
	final boolean mSaveSucceeded;

	public SaveResourcesableTaskResult(Resourcesable dirty, long id, boolean save_succeeded) {
        mResourcesable = dirty;
		mId = id;
		mVersion = 0;
		mSaveSucceeded = save_succeeded;
	}
}
