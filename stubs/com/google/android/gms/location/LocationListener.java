// Stand-in for Google Play Services (location): receives location fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
