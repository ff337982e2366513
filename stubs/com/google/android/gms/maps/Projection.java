// Stand-in for Google Play Services (maps): turns screen points into latitudes/longitudes and
// back, by Web Mercator from the camera's target and zoom and the view's size (the camera's
// tilt and bearing are not taken into account). A zoom level z shows the world 256dp * 2^z wide.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(mCamera.zoom, mDensity);
        double x = mercatorX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / world;
        double y = mercatorY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / world;
        return fromMercator(x, y);
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize(mCamera.zoom, mDensity);
        double dx = mercatorX(location.longitude) - mercatorX(mCamera.target.longitude);
        dx -= Math.rint(dx); // the shorter way round the world
        double dy = mercatorY(location.latitude) - mercatorY(mCamera.target.latitude);
        return new Point((int) Math.round(mWidth / 2.0 + dx * world),
                (int) Math.round(mHeight / 2.0 + dy * world));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        double world = worldSize(mCamera.zoom, mDensity);
        LatLngBounds bounds = mWidth >= world
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farRight.latitude, Math.nextDown(180.0)))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** The width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, from 0 (180 W) to 1 (180 E). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, from 0 (north edge) to 1 (south edge). */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }
}
