/*
 * Holds a mutable coordinate pair whose equality and hash follow Double.compare, so NaN equals NaN
 * and 0.0 differs from -0.0. The fields are public and the hash depends on them, so an instance
 * used as a hash key must not be changed while stored.
 */
package com.taldatra.app.util;

/**
 * A latitude/longitude pair in degrees whose values can be changed in place.
 */
public final class LatLngMutable {

    public double latitude;
    public double longitude;

    public LatLngMutable(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(final Object other) {
        return this == other || (other instanceof LatLngMutable
                && Double.compare(latitude, ((LatLngMutable) other).latitude) == 0
                && Double.compare(longitude, ((LatLngMutable) other).longitude) == 0);
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
