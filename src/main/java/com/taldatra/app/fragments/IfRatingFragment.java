/*
 * Exposes a queue of rating save tasks and a Long-to-Integer map of current ratings.
 */
package com.taldatra.app.fragments;

import com.taldatra.app.asynctasks.SaveRatingTask;

import java.util.List;
import java.util.Map;

public interface IfRatingFragment {
    List<SaveRatingTask> getSaveRatingTaskQueue();
    Map<Long, Integer> getCurrentRating();
}
