/*
 * Formats the distance and direction from the user's position to a point whose coordinates arrive
 * as integers scaled by 1e6. The user's position comes from simulated or last-known values read
 * through SP.getDef(), and Location.distanceBetween gives the straight-line result. When both
 * trail values of the point are present, an along-trail estimate with an N or S prefix replaces
 * the compass bearing.
 */
package com.taldatra.app.mileagecalc;

import android.location.Location;

import com.google.common.base.Optional;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.format.Strings;

public final class DistanceUtils {

	private static final DistanceUtils INSTANCE = new DistanceUtils();

	public static String distanceFromMeString(int point_late6, int point_lone6,
			Optional<Integer> point_mileagee5, Optional<Integer> point_miles_from_traile5) {
		StringBuilder sb = new StringBuilder();
		// With no stored mileage for the user, an empty string is returned before any location
		// work is done.
		if (!SP.getDef().contains("LAST_ME_MILEAGE_MILESE5_MAIN")) {
			return "";
		}
		float[] results = new float[3];

		double milesPerMeter = 0.000621371;
		// 50 feet in miles
		double hereMiles = 0.00946969696969697;

		double me_late6;
		double me_lone6;
		// Simulated coordinates take priority when the flag is set; a missing key reads as 0,
		// which gives 0.0 degrees.
		if (SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {
			me_late6 = SP.getDef().getInt("SIMULATED_LOCATION_LATE6", 0) / 1e6;
			me_lone6 = SP.getDef().getInt("SIMULATED_LOCATION_LONE6", 0) / 1e6;
		} else {
			me_late6 = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0) / 1e6;
			me_lone6 = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0) / 1e6;
		}

		// results[0] receives the distance in meters and results[1] the initial bearing in
		// degrees.
		Location.distanceBetween(me_late6, me_lone6,
				point_late6 / 1e6, point_lone6 / 1e6, results);

		double distance = results[0] * milesPerMeter;

		boolean mileage_available = point_mileagee5.isPresent()
				&& point_miles_from_traile5.isPresent();

		String dirPrefix = "";

		if (mileage_available) {
			final int mecurrmeme5 = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0);
			final int metrailme5 = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_MAIN", 0);

			int delta_from_trail_point = point_mileagee5.get() - mecurrmeme5;
			int etrail_dist = point_miles_from_traile5.get();
			// E5 values convert to miles by dividing by 1e5: point 1,250,000, user 1,200,000,
			// point offset 10,000 and user offset 5,000 give 65,000 / 1e5 = 0.65 miles.
			distance = (Math.abs(delta_from_trail_point) + etrail_dist + metrailme5) * (1 / 1e5);

			// closer by straight line than I am to the trail: use the straight-line distance
			if (results[0] * milesPerMeter < metrailme5 * (1 / 1e5)) {
				distance = results[0] * milesPerMeter;
			}
			// Equal mileages get the "S " prefix.
			dirPrefix = (point_mileagee5.get() > mecurrmeme5) ? "N " : "S ";

			if (distance < hereMiles) {
				return "Here";
			} else {
				sb.append(dirPrefix);
			}
		} else {
			sb.append(Strings.bearingToCompassPrecise(results[1])).append(" ");
		}

		final String prettyDistance = Strings.prettyDistance(distance);
		sb.append(prettyDistance);
		return sb.toString();
	}
	private DistanceUtils() {}
}
