/*
 * Immutable holder for two coordinates and four elevation integers. The coordinates are private
 * and can be read only through toString, while the four elevation fields are public.
 */
package com.taldatra.app.mileagecalc;

public final class LatLngE6Elev {

	public final int mEleme2;
	public final int mElevme2AtTrail;
	public final int mElevgainme2AtTrail;
	public final int mElevlossme2AtTrail;

	private final int mLate6;
	private final int mLone6;

	/**
	 * Arguments are taken in the order coordinates first, then the point elevation, the trail
	 * elevation, the gain and the loss.
	 */
	public LatLngE6Elev(int lat, int lon, int eleme2, int elevme2attrail, int elevgainme2AtTrail, int elevlossme2AtTrail) {
		mLate6 = lat;
		mLone6 = lon;
		mEleme2 = eleme2;
		mElevme2AtTrail = elevme2attrail;
		mElevgainme2AtTrail = elevgainme2AtTrail;
		mElevlossme2AtTrail = elevlossme2AtTrail;
	}

	@Override
	public final String toString() {
		return "late6: " + mLate6 + " lone6:" + mLone6 + " eleme2:" + mEleme2 + " elevme2AtTrail: " + mElevme2AtTrail
				+ " elevgainme2AtTrail:" + mElevgainme2AtTrail + " elevlossme2AtTrail:" + mElevlossme2AtTrail;
	}

}
