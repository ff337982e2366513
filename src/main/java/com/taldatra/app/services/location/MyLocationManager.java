/*
 * Drives location tracking for LocationService. It connects a GoogleApiClient and requests
 * high-accuracy fused updates delivered on its own looper thread, or it feeds a simulated fix or
 * the last stored real fix from background tasks. Every fix, whatever its source, goes through
 * onLocationChanged. That method posts a sticky GpsState on EventBus, saves the fix and trail
 * mileage results to the default preferences, and for real fixes may add a Crumb to the user's
 * record. When the client is connected, stopping and switching to simulation wait until
 * StopLocationUpdatesCallback or SwitchToSimulatedCallback sees the updates removed; those
 * callbacks then reset mRequestingLocationUpdates and disconnect the client.
 */
package com.taldatra.app.services.location;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Optional;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.ProxyIDWrapper;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.MeUserUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.constants.ConstantsConstants;
import com.taldatra.hamp.type.Crumb;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the fused-location listener for the updates requested here and as the connection-failure
 * listener of the client built in turnOnGps_HiRes; a successful connection of that client is
 * reported to mConnectionCallbacks_HiRes instead.
 */
final class MyLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
  /**
   * Most recent fix from any source, set at the start of onLocationChanged.
   */
  private Location mLastLocation;
  private LocationRequest mLocationRequest_HighAccuracy = null;
  /**
   * Package-visible so the result callbacks can disconnect it. It is null until turnOnGps_HiRes
   * first runs, and that method replaces it whenever it finds it missing or disconnected.
   */
  GoogleApiClient mGoogleApiClient = null;

  private int nSatellites = 0; //useful info to show fix quality

  private MyLocationManager mMyLocationManager = this; //convenience variable

  private Looper mManagerLooper; //incoming location data will come in on this looper.

  //onConnected is the only one implemented: the others don't change state at all.
  private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks_HiRes = new GoogleApiClient.ConnectionCallbacks() {
    @Override
    public void onConnected(Bundle bundle) {
      // Requests updates only while the client is connected; requestLocationUpdates still needs
      // the fine-location permission.
      if (mGoogleApiClient.isConnected())
        requestLocationUpdates();
    }
    @Override public void onConnectionSuspended(int i) {}
  };

  /**
   * True once updates have been requested; the result callbacks reset it after the updates are
   * removed successfully.
   */
  boolean mRequestingLocationUpdates = false;

  Service mContext;

  MyLocationManager(Service context) {
    mContext = context;
    // The HandlerThread gives fused updates their own looper, so real fixes are handled off the
    // main thread; simulated and last-real fixes arrive on thread-pool threads instead.
    HandlerThread thread = new HandlerThread("MyLocationManager_Thread"); //will call onLocationChanged on this thread
    thread.start();
    mManagerLooper = thread.getLooper();

    mLocationRequest_HighAccuracy = LocationRequest.create();
    mLocationRequest_HighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Updates come every 15 s (15000 ms) normally, never faster than every 5 s, and only after at
    // least 8 m of movement.
    mLocationRequest_HighAccuracy.setInterval(1000 * 15);
    mLocationRequest_HighAccuracy.setFastestInterval(1000 * 5);
    mLocationRequest_HighAccuracy.setSmallestDisplacement(8); //distance in meters: this helps cut down on noise/jumpiness in the data.
  }

  /**
   * Builds a fix from the simulated-location preferences on a thread-pool thread and sends it down
   * the normal onLocationChanged path. The provider name "Simulated" keeps it out of the stored
   * last real fix and out of crumbs.
   */
  final void onLocationChangedSimulated() {
    new ThreadPoolAsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        Location location = new Location("Simulated");
        // Dividing by 1E6 undoes the E6 scaling used for stored coordinates, so 47123456 becomes
        // 47.123456; elevation is stored in hundredths of a metre.
        location.setLatitude(SP.getDef().getInt("SIMULATED_LOCATION_LATE6", 0) / 1E6);
        location.setLongitude(SP.getDef().getInt("SIMULATED_LOCATION_LONE6", 0) / 1E6);
        location.setTime(SP.getDef().getLong("SIMULATED_LOCATION_TIME", 0L));
        location.setAltitude(SP.getDef().getInt("SIMULATED_LOCATION_ELEME2", 0) / 100D);
        location.setAccuracy(SP.getDef().getFloat("SIMULATED_LOCATION_ACCURACY", 0F));
        onLocationChanged(location);
        return null;
      }
    }.execute();
  }

  /**
   * Without the fine-location permission nothing is requested and mRequestingLocationUpdates keeps
   * its old value. Updates go to this manager on mManagerLooper.
   */
  private void requestLocationUpdates() {
    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      LocationServices.FusedLocationApi
          .requestLocationUpdates(mGoogleApiClient, mLocationRequest_HighAccuracy, mMyLocationManager, mManagerLooper);
      mRequestingLocationUpdates = true;
    }
  }

  /**
   * Only an OFF state is moved to SEARCHING, so FOUND or SIMULATED stay as they are. If no
   * GpsState was ever posted, getStickyEvent returns null and nothing is posted.
   */
  final void turnOnGps_HiRes() {
    if (EventBus.getDefault().getStickyEvent(GpsState.class) == GpsState.OFF) {
      EventBus.getDefault().postSticky(GpsState.SEARCHING);
    }

    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) { // avoid unneeded instantiations
      requestLocationUpdates();
    } else {
      // A fresh client is built and connected. Once it connects, mConnectionCallbacks_HiRes
      // requests the updates, and connection failures reach onConnectionFailed on this object.
      mGoogleApiClient = new GoogleApiClient.Builder(mContext)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(mConnectionCallbacks_HiRes)
        .addOnConnectionFailedListener(this)
        .build();
      mGoogleApiClient.connect();
    }
  }

  void stopTracking() {
    turnOffGps();
  }

  /**
   * OFF is posted before teardown. With a connected client, the service stops only after
   * StopLocationUpdatesCallback sees the updates removed; otherwise there is nothing to remove and
   * the service stops at once.
   */
  private void turnOffGps() {
    EventBus.getDefault().postSticky(GpsState.OFF);
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new StopLocationUpdatesCallback(this));
    } else {
      mContext.stopSelf();
    }
  }

  /**
   * Posts SEARCHING, then produces the simulated fix. It does so at once when no client is
   * connected, or after SwitchToSimulatedCallback confirms that updates on the connected client
   * were removed.
   */
  void switchToSimulated() {
    EventBus.getDefault().postSticky(GpsState.SEARCHING);

    // GoogleApiClient needs to be connected to remove updates
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new SwitchToSimulatedCallback(this));
    } else {
      onLocationChangedSimulated();
    }
  }

  /**
   * Replays the stored last real fix at once so listeners get a position, then resumes GPS only
   * when the GPS_ON_OFF preference is true.
   */
  void onShiftToLastReal() {
    EventBus.getDefault().postSticky(GpsState.SEARCHING);

    new LastRealLocationTask(this).execute();

    boolean shouldStartUpdates = SP.getDef().getBoolean("GPS_ON_OFF", false);
    if (shouldStartUpdates)
      turnOnGps_HiRes();
  }

  @Override
  public final void onConnected(Bundle connectionHint) {
    // Checking mRequestingLocationUpdates first keeps a second request from being made on a client
    // that already has one.
    if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
      boolean shouldStartUpdates = SP.getDef().getBoolean("GPS_ON_OFF", false);
      if (shouldStartUpdates)
        LocationServices.FusedLocationApi
          .requestLocationUpdates(mGoogleApiClient, mLocationRequest_HighAccuracy, this, mManagerLooper);
      mRequestingLocationUpdates = true;
    }
  }
  @Override public final void onConnectionSuspended(int i) {}
  @Override public final void onConnectionFailed(ConnectionResult res) {}

  @Override
  public final void onLocationChanged(final Location location) {
    new StringBuilder("onLocationChanged ").append(location.toString());

    if (location != null) {
      mLastLocation = location;

      List<MileageCalculator.MileageCalculatorResult> m = null;
      // SELECTED_TRAIL picks the mileage calculator. If no calculator is present, or if it throws
      // SQLException or ClassNotFoundException, m stays null, and that clears the stored mileage
      // keys below.
      Optional<MileageCalculator> mc = MileageCalculator.getInstance(SP.getDef().getLong("SELECTED_TRAIL", 3L));
      if (mc.isPresent()) {
        try {
          m = mc.get().computeMileage(location, MileageCalculator.IncludeTracks.WITH_EXTRA_TRACKS_INCLUDE_MAIN);
        } catch (SQLException | ClassNotFoundException e) {
          e.printStackTrace();
        }
      }

      // The posted state follows the preferences, not the provider of the fix. With simulation on,
      // the state is SIMULATED even if GPS is also on; otherwise GPS on gives FOUND, and anything
      // else gives OFF.
      if (SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {
        EventBus.getDefault().postSticky(GpsState.SIMULATED);
      } else if (SP.getDef().getBoolean("GPS_ON_OFF", false)) {
        EventBus.getDefault().postSticky(GpsState.FOUND);
      } else {
        EventBus.getDefault().postSticky(GpsState.OFF);
      }

      SP.Editor e = SP.getDef().edit();

      // Only real fixes overwrite the LAST_ME_LOCATION keys, so a replayed or simulated fix never
      // replaces the stored real one. Latitude 47.123456 becomes 47123456 and altitude 123.45 m
      // becomes 12345; the int casts drop any further fraction toward zero.
      if (     !location.getProvider().equals("Simulated")
            && !location.getProvider().equals("Last Real")) {
        e.putInt("LAST_ME_LOCATION_LATE6", (int) (location.getLatitude() * 1e6))
          .putInt("LAST_ME_LOCATION_LONE6", (int) (location.getLongitude() * 1e6))
          .putInt("LAST_ME_LOCATION_ELEME2", (int) (location.getAltitude() * 100.0))
          .putFloat("LAST_ME_LOCATION_ACCURACY", location.getAccuracy())
          .putLong("LAST_ME_LOCATION_TIME", location.getTime())
          .putFloat("LAST_ME_LOCATION_SPEED", location.getSpeed())
          .putInt("LAST_ME_LOCATION_BEARING_E6", (int) (location.getBearing() * 1e6));
      }

      // Element 0 holds the main result and element 1 the extra one. Any slot without a result has
      // its keys removed, so mileage from an earlier fix does not linger.
      if (m != null) {
        MileageCalculator.MileageCalculatorResult m1 = m.get(0);
        if (m1 != null) {
          e.putInt("LAST_ME_MILEAGE_MILESE5_MAIN", m1.mileage.getMileagee5());
          e.putInt("LAST_ME_MILES_FROM_TRAILE5_MAIN", m1.mileage.getMilesfromtraile5());
          e.putInt("LAST_ME_BEARING_FROM_TRAILE6_MAIN", m1.mileage.getBearingfromtraile6());
          e.putString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN", m1.shortName);
          e.putLong("LAST_ME_MILEAGE_TRACK_ID_MAIN", m1.mileage.track_id);
          e.putInt("LAST_ME_ELEVME2_AT_TRAIL_MAIN", m1.mileage.getElevme2attrail());
          e.putInt("LAST_ME_ELEVGAINME2_AT_TRAIL_MAIN", m1.mileage.getElevgainme2attrail());
          e.putInt("LAST_ME_ELEVLOSSME2_AT_TRAIL_MAIN", m1.mileage.getElevlossme2attrail());
        } else {
          e.remove("LAST_ME_MILEAGE_MILESE5_MAIN")
            .remove("LAST_ME_MILES_FROM_TRAILE5_MAIN")
            .remove("LAST_ME_BEARING_FROM_TRAILE6_MAIN")
            .remove("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN")
            .remove("LAST_ME_ELEVME2_AT_TRAIL_MAIN")
            .remove("LAST_ME_ELEVGAINME2_AT_TRAIL_MAIN")
            .remove("LAST_ME_ELEVLOSSME2_AT_TRAIL_MAIN");
        }

        // Set only when a second, non-null result was stored; otherwise the EXTRA keys listed
        // below are removed.
        boolean putExtra = false;
        if (m.size() >= 2) {
          MileageCalculator.MileageCalculatorResult m2 = m.get(1);
          if (m2 != null) {
            e.putInt("LAST_ME_MILEAGE_MILESE5_EXTRA", m2.mileage.getMileagee5());
            e.putInt("LAST_ME_MILES_FROM_TRAILE5_EXTRA", m2.mileage.getMilesfromtraile5());
            e.putInt("LAST_ME_BEARING_FROM_TRAILE6_EXTRA", m2.mileage.getBearingfromtraile6());
            e.putString("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA", m2.shortName);
            e.putLong("LAST_ME_MILEAGE_TRACK_ID_EXTRA", m2.mileage.track_id);
            e.putInt("LAST_ME_ELEVME2_AT_TRAIL_EXTRA", m2.mileage.getElevme2attrail());
            e.putInt("LAST_ME_ELEVGAINME2_AT_TRAIL_EXTRA", m2.mileage.getElevgainme2attrail());
            e.putInt("LAST_ME_ELEVLOSSME2_AT_TRAIL_EXTRA", m2.mileage.getElevlossme2attrail());
            putExtra = true;
          }
        }

        if (!putExtra) {
          e.remove("LAST_ME_MILEAGE_MILESE5_EXTRA")
            .remove("LAST_ME_MILES_FROM_TRAILE5_EXTRA")
            .remove("LAST_ME_BEARING_FROM_TRAILE6_EXTRA")
            .remove("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA")
            .remove("LAST_ME_MILEAGE_TRACK_ID_EXTRA")
            .remove("LAST_ME_ELEVME2_AT_TRAIL_EXTRA")
            .remove("LAST_ME_ELEVGAINME2_AT_TRAIL_EXTRA")
            .remove("LAST_ME_ELEVLOSSME2_AT_TRAIL_EXTRA");
        }

      } else {
        e.remove("LAST_ME_MILEAGE_MILESE5_MAIN")
          .remove("LAST_ME_MILES_FROM_TRAILE5_MAIN")
          .remove("LAST_ME_BEARING_FROM_TRAILE6_MAIN")
          .remove("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN")
          .remove("LAST_ME_ELEVME2_AT_TRAIL_MAIN")
          .remove("LAST_ME_ELEVGAINME2_AT_TRAIL_MAIN")
          .remove("LAST_ME_ELEVLOSSME2_AT_TRAIL_MAIN");

        e.remove("LAST_ME_MILEAGE_MILESE5_EXTRA")
          .remove("LAST_ME_MILES_FROM_TRAILE5_EXTRA")
          .remove("LAST_ME_BEARING_FROM_TRAILE6_EXTRA")
          .remove("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA")
          .remove("LAST_ME_ELEVME2_AT_TRAIL_EXTRA")
          .remove("LAST_ME_ELEVGAINME2_AT_TRAIL_EXTRA")
          .remove("LAST_ME_ELEVLOSSME2_AT_TRAIL_EXTRA");
      }

      e.apply();

      // Crumbs are written only for real fixes with sharing switched on, and only when enough time
      // has passed since the last crumb.
      if (     SP.getDef().getBoolean("SELECTED_LOCATION_SHARING_ONOFF", false)
            && !location.getProvider().equals("Simulated")
            && !location.getProvider().equals("Last Real")) {
        String selectedF = SP.getDef().getString("SELECTED_LOCATION_SHARING_FREQUENCY", "Ten Minutes");
        // The chosen frequency name and its interval in milliseconds sit at the same index in two
        // parallel lists. For example, with an interval of 600000 ms and the last crumb written at
        // 1000000, a fix at 1700000 passes (a gap of 700000), while a fix at 1500000 does not.
        int fPosition = ConstantsConstants.ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.indexOf(selectedF);
        boolean gt = location.getTime() - SP.getDef().getLong("LAST_ME_CRUMB_WRITE_TIME", 0L) > ConstantsConstants.ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.get(fPosition);
        if (gt) {
          long time = location.getTime();
          int latE6 = (int) (location.getLatitude() * 1e6);
          int lonE6 = (int) (location.getLongitude() * 1e6);
          double eleM = location.getAltitude();
          float speed = location.getSpeed();
          float bearing = location.getBearing();
          // Accuracy is rounded up to whole metres, so 4.2 m is stored as 5.
          int horizontalAccuracyM = (int) Math.ceil(location.getAccuracy());
          int satellites = nSatellites;
          String s = location.getProvider() == null ? "unk" : location.getProvider();

          // Each crumb gets a new id from ProxyIDWrapper and version 1; elevation is converted to
          // hundredths of a metre, as for the stored fix.
          long newID = ProxyIDWrapper.getInstance().getNewProxyID();
          Crumb c = new Crumb()
            .setId(newID)
            .setVersion(1L)
            .setLate6(latE6)
            .setLone6(lonE6)
            .setEleme2((int) (eleM * 100))
            .setTime(time)
            .setSpeed(speed)
            .setBearing(bearing)
            .setAccuracym(horizontalAccuracyM);
          c.satellites = satellites;
          c.setSatellitesIsSet();
          c.provider = s;

          // Only the main mileage result is attached to the crumb.
          if (m != null && m.size() > 0 && m.get(0) != null) {
            MileageCalculator.MileageCalculatorResult mres = m.get(0);
            c.addToMileages(mres.mileage);
          }

          new StringBuilder("Saving crumb ").append(c);

          // Recorded before the crumb is added, so the next fix measures its gap from this crumb's
          // own timestamp.
          SP.getDef().edit().putLong("LAST_ME_CRUMB_WRITE_TIME", c.time).apply(); //remember when the last crumb was written

            // The user record is changed while holding MasterProvider.sLock; an unset user id
            // reads as -1, and the trail uses the same default as the mileage lookup.
            synchronized (MasterProvider.sLock) {
              MeUserUtil.addCrumbToUser(SP.getDef().getLong("id", -1L), SP.getDef().getLong("SELECTED_TRAIL", 3L), c);
          }
        }
      }
    }
  }
}
