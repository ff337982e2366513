/*
 * Holds a Vote together with a user id and display name, in final fields set once by the
 * constructor.
 */
package com.taldatra.app.fragments;

import com.taldatra.hamp.type.Vote;

public final class VoteWithUser {
  public final long user_id;
  public final String displayname;
  public final Vote vote;

  public VoteWithUser(final long userid, final String displayname, final Vote vote) {
    this.user_id = userid;
    this.displayname = displayname;
    this.vote = vote;
  }
}
