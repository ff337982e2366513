// Stand-in for Google Play Services (maps): a change of the camera, made by CameraUpdateFactory
// and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {}

    /** The camera after this update, from the current one and the map's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
