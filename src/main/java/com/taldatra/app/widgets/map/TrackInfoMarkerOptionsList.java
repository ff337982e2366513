/*
 * Holds, from construction, one MarkerOptions entry for the track info marker. The entry has id
 * -9999999, which InfoWindowAdapter gives the bold title-only window. The marker is unclustered
 * and has no fade animation, and it uses the given bitmap as its icon and the name as its title.
 * The constructor arguments are also kept as fields.
 */
package com.taldatra.app.widgets.map;

import android.graphics.Bitmap;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

final class TrackInfoMarkerOptionsList extends ArrayList<MarkerOptions> {
    final MyMapViewWithLoading mapView;
    final LatLng pos;
    final Bitmap bitmap;
    final String name;

    TrackInfoMarkerOptionsList(MyMapViewWithLoading mapView, LatLng pos, Bitmap bitmap, String name) {
        super();
        this.mapView = mapView;
        this.pos = pos;
        this.bitmap = bitmap;
        this.name = name;
        // The single entry is added at construction, so the list is never empty when first handed
        // out.
        add(new MarkerOptions()
                .optionalId(-9999999L)
                .position(this.pos)
                .alpha(1.0f)
                .visible(true)
                .animateFadeInOut(false)
                .clusterGroup(-1) // not clustered
                .icon(BitmapDescriptorFactory.fromBitmap(this.bitmap))
                .title(this.name));
    }
}
