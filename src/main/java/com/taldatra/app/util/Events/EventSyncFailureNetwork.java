/*
 * Holds a single public, non-final int set by its only constructor.
 */
package com.taldatra.app.util.Events;

public class EventSyncFailureNetwork {
  public int mSyncNetworkAvailability;

  public EventSyncFailureNetwork(int sync_network_availability) {
    mSyncNetworkAvailability = sync_network_availability;
  }

}
