package com.taldatra.app.util.Events;

/**
 * Tells listeners to reload their points after the sync adapter ran
 */
public class EventReloadPointsUponSyncAdapter {
  /**
   * No fields; every instance means the same points reload request.
   */
  public EventReloadPointsUponSyncAdapter() {
    // intentionally blank
  }
}
