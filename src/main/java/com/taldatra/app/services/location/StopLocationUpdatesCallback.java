/*
 * Completes a stop request. When removal of location updates succeeds (status code 0), it clears
 * the requesting flag, disconnects the client and stops the location service; any other status
 * only builds a message, and the service keeps running.
 */
package com.taldatra.app.services.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class StopLocationUpdatesCallback implements ResultCallback {
  private final MyLocationManager manager;

  StopLocationUpdatesCallback(final MyLocationManager manager) {
    this.manager = manager;
  }

  @Override
  public void onResult(Result result) {
    Status status = (Status) result;

    if (status.getStatusCode() == 0) {
      manager.mRequestingLocationUpdates = false;
      manager.mGoogleApiClient.disconnect();
      manager.mContext.stopSelf();
    } else {
      new StringBuilder("failed to stop location updates. status=").append(status);
    }
  }
}
