/*
 * Replays the last stored real GPS fix into MyLocationManager from a background thread, rebuilding
 * a Location from preference values that onLocationChanged saved.
 */
package com.taldatra.app.services.location;

import android.location.Location;

import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;

final class LastRealLocationTask extends ThreadPoolAsyncTask<Void, Void, Void> {
  private final MyLocationManager manager;

  LastRealLocationTask(final MyLocationManager manager) {
    this.manager = manager;
  }

  @Override protected Void doInBackground(Void... params) {
    Location location = new Location("Last Real");
    // Values are stored as scaled integers: latitude 47.123456 is kept as 47123456 and multiplied
    // back by 1E-6, and altitude is kept in hundredths, so 12345 gives 123.45 m.
    location.setLatitude(SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0) * 1E-6);
    location.setLongitude(SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0) * 1E-6);
    location.setAltitude(SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0) * 1E-2);
    location.setTime(SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0L));
    manager.onLocationChanged(location);
    return null;
  }
}
