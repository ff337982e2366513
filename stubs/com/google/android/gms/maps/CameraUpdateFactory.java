// Stand-in for Google Play Services (maps): makes camera updates; fitting bounds is worked out
// with Web Mercator, as Projection does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Fits the bounds in the map, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return fit(bounds, width, height, padding, current, density);
            }
        };
    }

    /** Fits the bounds in an area of width x height pixels, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                              final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return fit(bounds, width, height, padding, current, density);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
                                      CameraPosition current, float density) {
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0; // across the 180th meridian
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        LatLng center = Projection.fromMercator((west + east) / 2.0, (north + south) / 2.0);
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        if (w <= 0 || h <= 0) {
            // no room to fit anything in (the map has no size yet): only look at the centre
            return new CameraPosition(center, current.zoom, 0f, 0f);
        }
        double scale = Math.min(w / Math.max(east - west, 1e-12), h / Math.max(south - north, 1e-12));
        float zoom = (float) (Math.log(scale / (256.0 * density)) / Math.log(2.0));
        return new CameraPosition(center, GoogleMap.clampZoom(zoom), 0f, 0f);
    }
}
