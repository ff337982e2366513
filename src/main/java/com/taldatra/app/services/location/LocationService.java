/*
 * Started service that returns no binder and owns one MyLocationManager, created once per service
 * instance. It turns the integer "type" extra of each start intent into a command on that manager:
 * resume high-accuracy GPS, switch to a simulated fix, fall back to the last real fix, or stop
 * tracking.
 */
package com.taldatra.app.services.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.LocationServices;
import com.taldatra.app.util.SP;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {

  @Override
  public IBinder onBind(Intent intent) { return null; }

  private MyLocationManager mLocationManager = null;

  @Override
  public void onCreate() {
    mLocationManager = new MyLocationManager(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      switch(intent.getIntExtra("type", -1)) {
        case 2: //reactivate the high-res GPS
          mLocationManager.turnOnGps_HiRes();
          break;
        case 3: //switch to simulated location
          mLocationManager.switchToSimulated();
          break;
        case 4: //simulated location turned off
          mLocationManager.onShiftToLastReal();
          break;
        case 0: //turn off tracking completely
          mLocationManager.stopTracking();
          break;
        default: //unknown or missing type: ignore it
          break;
      }
    }

    // START_STICKY asks the system to recreate the service after it is killed, and such a restart
    // can deliver a null intent, which the check above ignores.
    return START_STICKY;
  }
}
