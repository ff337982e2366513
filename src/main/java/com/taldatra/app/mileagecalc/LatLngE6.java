/*
 * Immutable pair of integer coordinates; toString joins the two with a single space.
 */
package com.taldatra.app.mileagecalc;

public final class LatLngE6 {

	public final int mLate6;
	public final int mLone6;

	public LatLngE6(int late6, int lone6) {
		mLate6 = late6;
		mLone6 = lone6;
	}

	@Override
	public final String toString() {
		return mLate6 + " " + mLone6;
	}

}
