/*
 * Carries no data, so an instance signals only through its type.
 */
package com.taldatra.app.util.Events;

public class EventSyncSuccess {
  
  
  public EventSyncSuccess() {}
}
