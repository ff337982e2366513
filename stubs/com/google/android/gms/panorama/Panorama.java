// Stand-in for Google Play Services (panorama): the panorama viewer API.
package com.google.android.gms.panorama;

import com.google.android.gms.common.api.Api;

public final class Panorama {
    private Panorama() {}

    public static final Api<Void> API = new Api<>("Panorama.API");
    public static final PanoramaApi PanoramaApi = new PanoramaApi.StandIn();
}
