// Stand-in for Google Play Services (location): the entry point of the location APIs.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    private LocationServices() {}

    public static final Api<Void> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi.StandIn();
}
