/*
 * Immutable waypoint copied from its builder, where name, description and type default to empty
 * strings and micro-degree coordinates to zero; toString shows only the name and description.
 */
package com.taldatra.app.gpx.domain;

public final class Waypoint
{
	private final String mName;
	private final String mDesc;
	private final String mType;
	private final int mLate6;
	private final int mLone6;

	public static final class Builder
	{
		public String mName = "";
		public String mDesc = "";
		public String mType = "";
		public int mLate6 = 0;
		public int mLone6 = 0;
	}

	public Waypoint(Builder builder)
	{
		mName = builder.mName;
		mDesc = builder.mDesc;
		mType = builder.mType;
		mLate6 = builder.mLate6;
		mLone6 = builder.mLone6;
	}

	public final String toString()
	{
		String ret =  "Waypoint name: " + mName + " description: " + mDesc;
		return ret;
	}
}
