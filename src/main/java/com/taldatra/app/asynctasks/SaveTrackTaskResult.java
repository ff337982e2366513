/*
 * Immutable holder that bundles a track with an id, a version and a flag saying whether saving it
 * succeeded.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.hamp.type.Track;

public final class SaveTrackTaskResult
{
	private final long mId;
	private final long mVersion;
	final Track mTrack;
	final boolean mSaveSucceeded;
	
	public SaveTrackTaskResult(final Track track, final long id, 
										final long version, final boolean saveSucceeded)
	{
		mTrack = track;
		mId = id;
		mVersion = version;
		mSaveSucceeded = saveSucceeded;
	}
}
