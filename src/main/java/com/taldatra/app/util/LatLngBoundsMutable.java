/*
 * Mutable latitude/longitude box defined by its southwest and northeast corners, with a
 * containment test on integer microdegree coordinates.
 */
package com.taldatra.app.util;

public final class LatLngBoundsMutable {

	public LatLngMutable southwest, northeast;
	
	/**
	 * Only latitude order is enforced. A western longitude greater than the eastern one is allowed
	 * and means the box crosses the 180th meridian.
	 */
	public LatLngBoundsMutable(LatLngMutable sw, LatLngMutable ne) {
		if (ne.latitude < sw.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude sw="+sw+" ne="+ne);
		
		southwest = sw; northeast = ne;
	}
	
	public boolean contains(int lat1e6, int lon1e6) {
		// Converts microdegrees to degrees, so 52520008 becomes 52.520008.
		final double lat = ((double) lat1e6) * 1e-6;
		final double lon = ((double) lon1e6) * 1e-6;
		
		boolean containsLat = (((southwest.latitude <= lat) && (lat <= northeast.latitude)));
		boolean containsLon;
		
		if (southwest.longitude <= northeast.longitude) {
			containsLon = (((southwest.longitude <= lon) && (lon <= northeast.longitude)));
		} else {
			// Handles a box that wraps the 180th meridian: with sw 170 and ne -170, both 175 and
			// -175 pass, but 0 does not.
			containsLon = ((southwest.longitude <= lon) || lon <= northeast.longitude);
		}
		
		return containsLat && containsLon;
	}
	
	@Override
	public boolean equals(Object other) {
		return 
			this == other || ((other instanceof LatLngBoundsMutable) && 
			(southwest.equals(((LatLngBoundsMutable)other).southwest) &&
			northeast.equals(((LatLngBoundsMutable)other).northeast)));
	}
	
	@Override
	public String toString() {
		return "southwest="+southwest+" northeast="+northeast;
	}
}
