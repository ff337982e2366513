// Stand-in for Google Play Services (location): the fused location provider, handed on to
// Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public interface FusedLocationProviderApi {

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener, Looper looper);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    Location getLastLocation(GoogleApiClient client);

    final class StandIn implements FusedLocationProviderApi {
        /** The LocationManager listener registered for each of the app's listeners. */
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                LocationRequest request, final LocationListener listener, Looper looper) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            removeLocationUpdates(client, listener);
            android.location.LocationListener l = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            mListeners.put(listener, l);
            // Only GPS fixes are asked for, and the request's priority and fastest interval go
            // unused, unlike the real fused provider, which mixes sources by priority.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), l, looper);
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                LocationListener listener) {
            android.location.LocationListener l = mListeners.remove(listener);
            if (l != null) {
                manager(client).removeUpdates(l);
            }
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Only the GPS provider's last fix, unlike the real provider, which gives its own
            // fused last location.
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }
}
