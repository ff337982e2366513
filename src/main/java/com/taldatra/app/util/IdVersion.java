/*
 * Immutable pair of a long id and a long version number.
 */
package com.taldatra.app.util;

public final class IdVersion {

	public final long mId, mVersion;
	
	public IdVersion(long id, long version) {
		mId = id;
		mVersion = version;
	}
}
