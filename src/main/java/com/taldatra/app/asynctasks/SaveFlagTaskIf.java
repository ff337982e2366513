/*
 * Host callbacks a SaveFlagTask uses to register while running, set the shown flag, and redraw the
 * screen.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.hamp.type.VoteType;

public interface SaveFlagTaskIf
{
  public void removeSaveFlagTaskFromQueue(SaveFlagTask saveFlagTask);

  public void addSaveFlagTaskToQueue(SaveFlagTask saveFlagTask);

  public void setCurrentFlag(long resourceId,
      VoteType voteType,
      boolean checked);

  public void updateUI();
}
