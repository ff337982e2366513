/*
 * Immutable holder for one object version: object id, version number, commit time, user id and
 * display name, all set once by the constructor.
 */
package com.taldatra.app.util;

public final class Version {
	public final long mObjectId, mObjectVersion, mCommittime, mUserId;
	public final String mDisplayName;
	
	public Version(long objectId, long objectVersion, long committime, String displayname, long userId) {
		mObjectId = objectId;
		mObjectVersion = objectVersion;
		mCommittime = committime;
		mDisplayName = displayname;
		mUserId = userId;
	}
}
