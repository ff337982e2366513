/*
 * Outcome handed from saveTown to onPostExecute; on failure mTown is null and the id and version
 * are the input's.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.hamp.type.Relation;

public final class SaveTownTaskResult {
	final Relation mTown;
	private final long mId;
	private final long mVersion;
	final boolean mSaveSucceeded;

	public SaveTownTaskResult(final Relation town, final long id, final long version, final boolean saveSucceeded) {
		super();
		mTown = town;
		mId = id;
		mVersion = version;
		mSaveSucceeded = saveSucceeded;
	}
}
