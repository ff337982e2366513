/*
 * Holds a segment's points as an unmodifiable copy of the builder's list; toString reports only
 * the point count, such as "n Points: 3".
 */
package com.taldatra.app.gpx.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackSegment
{
	public final List<TrackPoint> mTrackPoints;

	public static final class Builder
	{
		public List<TrackPoint> mTrackPoints;
	}

	public TrackSegment(Builder builder)
	{
		mTrackPoints = Collections.unmodifiableList(new ArrayList<TrackPoint>(builder.mTrackPoints));
	}

	public final String toString()
	{
		String ret =  "";
		ret += "n Points: " + mTrackPoints.size();
		return ret;
	}
}
