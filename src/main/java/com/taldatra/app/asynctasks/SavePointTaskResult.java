/*
 * Outcome of a SavePointTask: the written point or null on failure, its id and version, and the
 * success flag.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.hamp.type.Point;

public final class SavePointTaskResult {
	final Point mPoint;
	private final long mId;
	private final long mVersion;
	final boolean mSaveSucceeded;

	public SavePointTaskResult(Point dirty, long id, long version, boolean save_succeeded) {
        mPoint = dirty;
		mId = id;
		mVersion = version;
		mSaveSucceeded = save_succeeded;
	}
}
