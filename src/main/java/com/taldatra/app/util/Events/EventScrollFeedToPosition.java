package com.taldatra.app.util.Events;

/**
 * Scrolls to a position in the feed
 */
public final class EventScrollFeedToPosition {
  /**
   * The constructor sets nothing; callers fill these, which otherwise stay zero.
   */
  public long mChangesetid;
  public int mEventtype;
  public long mUser_id;

  public EventScrollFeedToPosition() {}
}
