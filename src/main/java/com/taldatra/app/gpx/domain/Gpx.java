/*
 * Holds the waypoints and tracks gathered in a mutable Builder as read-only lists.
 */
package com.taldatra.app.gpx.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Gpx
{
	public final List <Waypoint> mWaypoints;
	public final List <Track> mTracks;

	public static final class Builder
	{
		public List<Waypoint> mWaypoints;
		public List<Track> mTracks;
	}

	public Gpx(Builder builder)
	{
		// Copying before wrapping keeps later builder list changes out; a null builder list throws
		// NullPointerException here.
		mWaypoints = Collections.unmodifiableList(new ArrayList<Waypoint>(builder.mWaypoints));
		mTracks = Collections.unmodifiableList(new ArrayList<Track>(builder.mTracks));
	}
}
