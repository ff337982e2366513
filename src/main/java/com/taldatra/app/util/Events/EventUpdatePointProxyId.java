/*
 * Immutable pair of long ids: an old one and its replacement.
 */
package com.taldatra.app.util.Events;

public class EventUpdatePointProxyId {
  public final long mOldId;
  public final long mNewId;
  
  public EventUpdatePointProxyId(long oldId, long newId) {
    this.mOldId = oldId;
    this.mNewId = newId;
  }

}
