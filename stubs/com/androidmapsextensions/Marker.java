// Stand-in for Marker of the app's fork of android-maps-extensions (not served): a marker of the
// extended map, with the fork's own data (optional id, icon size, position time and accuracy) and
// the zoom range in which the map's clustering shows it.
package com.androidmapsextensions;

import android.util.Pair;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public interface Marker {
    long getOptionalId();

    void setOptionalId(long optionalId);

    LatLng getPosition();

    void setPosition(LatLng position);

    String getTitle();

    void setTitle(String title);

    String getSnippet();

    void setSnippet(String snippet);

    long getPositionTime();

    double getPositionAccuracy();

    void setIcon(BitmapDescriptor icon);

    void setIconDescriptor(BitmapDescriptor icon);

    void setIconWidthDp(int widthDp);

    void setIconHeightDp(int heightDp);

    void showInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    /** @return the lowest and highest zoom at which the marker is shown, (-1, -1) when not known */
    Pair<Float, Float> getMinMaxZoomRenderedForMarker();

    void remove();
}
