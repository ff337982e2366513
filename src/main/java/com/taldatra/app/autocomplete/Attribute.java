package com.taldatra.app.autocomplete;

import java.io.Serializable;

/**
 * A single attribute that one can add to a POI;
 *   it is compared by hash codes of its k:v pair (not its resource Ids nor its mName).
 */
public final class Attribute implements Serializable
{
	public final String mName;//For human
	public final int mIconResourceLarge;
	public final int mIconResourceLargeStrike;
	public final int mIconResourceSmall;
	public final int mIconResourceSmallStrike;
	
	public final String mK;
	public final String mV;
	public final String mVPositive;//v:1
	public final String mVNegative;//v:0
	public final String mKVPositive;
	public final String mKVNegative;
	public final float mPriority;//to control the order that attributes are displayed
	public final int mHashCodePositive;
	public final int mHashCodeNegative;
	public String mOldK;
	public String mOldV;
	public String mNewK;
	public String mNewV;

	public final int getIconResourceLargeAppropriate(final boolean tagHasIt) { return tagHasIt ? mIconResourceLarge : mIconResourceLargeStrike; }
	
	@Override
	public final String toString() { return mName; }
	
	/**
	 * Only the two precomputed hashes are compared. Name, icons and priority do not affect
	 * equality.
	 */
	@Override
	public final boolean equals(final Object othat)
	{
		return othat == null ? false : mHashCodePositive == ((Attribute)othat).mHashCodePositive && mHashCodeNegative == ((Attribute)othat).mHashCodeNegative;
	}
					
	public Attribute(final String name, 
							final int iconResourceLarge, 
							final int iconResourceLargeStrike, 
							final int iconResourceSmall, 
							final int iconResourceSmallStrike, 
							final String k, 
							final String v, 
							final String newK,
							final String newV,
							final float priority,
							final boolean translated)
	{
		mName = name;
		mIconResourceLarge = iconResourceLarge;
		mIconResourceLargeStrike = iconResourceLargeStrike;
		mIconResourceSmall = iconResourceSmall;
		mIconResourceSmallStrike = iconResourceSmallStrike;
		// When translated, newK/newV become the effective pair; the originals stay in mOldK/mOldV.
		if (!translated) { mK = k; mV = v; }
		else {mK = newK; mV = newV;}
		mPriority = priority;
		// For k "dog" and v "allowed" this gives "dog=allowed:1" and "dog=allowed:0".
		mVPositive = mV + ":1";
		mVNegative = mV + ":0";
		mKVPositive = mK + "=" + mVPositive;
		mKVNegative = mK + "=" + mVNegative;
		//Pre-compute the k/v hash codes used by equals():
		mHashCodePositive = 17*37*37*37 + (mK != null ? 37*37*mK.hashCode() : 0) + 
																	(mV != null ? 37*mV.hashCode() : 0) + 1;
		// Differs from the positive hash by exactly 1. A null k or v contributes 0; int overflow
		// just wraps.
		mHashCodeNegative = 17*37*37*37 + (mK != null ? 37*37*mK.hashCode() : 0) + 
																	(mV != null ? 37*mV.hashCode() : 0) + 0;
		// store the old tags
		mOldK = k;
		mOldV = v;
		mNewK = newK;
		mNewV = newV;
	}
}
