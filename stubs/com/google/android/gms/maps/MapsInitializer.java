// Stand-in for Google Play Services (maps): prepares the maps API; nothing to prepare here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
