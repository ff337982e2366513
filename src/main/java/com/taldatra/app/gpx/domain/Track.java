/*
 * An immutable GPX track: its name, description and segments, taken from a Builder.
 */
package com.taldatra.app.gpx.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Track
{
	public final String mTrackName;
	public final String mTrackDesc;
	public final List<TrackSegment> mTrackSegments;

	public static final class Builder
	{
		public String mTrackName = "";
		public String mTrackDesc = "";
		/**
		 * Left null by default and must be set before a Track is built.
		 */
		public List<TrackSegment> mTrackSegments;
	}

	public Track(Builder builder)
	{
		mTrackName = builder.mTrackName;
		mTrackDesc = builder.mTrackDesc;
		// Copies the builder's list, so later changes to it do not reach the track; a null list
		// throws NullPointerException.
		mTrackSegments = Collections.unmodifiableList(new ArrayList<TrackSegment>(builder.mTrackSegments));
	}

	public final String toString()
	{
		String ret =  "Track name: " + mTrackName + " description: " + mTrackDesc + " n Segments: " + mTrackSegments.size();
		return ret;
	}
}
