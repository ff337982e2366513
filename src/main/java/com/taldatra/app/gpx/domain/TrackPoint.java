/*
 * Immutable track point with latitude and longitude in micro-degrees, elevation in centimetres and
 * a zoom level; the builder's defaults give zero coordinates and no zoom level.
 */
package com.taldatra.app.gpx.domain;

public final class TrackPoint
{
	public final int mLate6;
	public final int mLone6;
	public final int mEleme2;
	public final int mZlfo;

	public static final class Builder
	{
		public int mLate6 = 0;
		public int mLone6 = 0;
		public int mEleme2 = 0;
		public int mZlfo = -1; // no zoom level assigned yet

		public final TrackPoint build()
		{
			return new TrackPoint(this);
		}
	}

	public TrackPoint(Builder builder)
	{
		mLate6 = builder.mLate6;
		mLone6 = builder.mLone6;
		mEleme2 = builder.mEleme2;
		mZlfo = builder.mZlfo;
	}
}
