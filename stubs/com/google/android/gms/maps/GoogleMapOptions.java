// Stand-in for Google Play Services (maps): options a MapView is made with (none are read here).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions() {}
}
