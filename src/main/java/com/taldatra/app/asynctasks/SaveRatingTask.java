/*
 * Saves a star rating for a resource as a vote on the current user's record, showing the new
 * rating before the save finishes. Before running, the task cancels queued tasks for the same
 * resource id, joins the fragment's task queue, and puts the new rating into both the rating bar
 * and the fragment's rating map. In the background it reads the user, replaces any existing star
 * vote for that resource with a new one, and applies the user write as a content-provider batch.
 * If the batch does not commit, the bar and map go back to the previous rating; the task leaves
 * the queue when it finishes or is cancelled.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.fragments.IfRatingFragment;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public final class SaveRatingTask extends ThreadPoolAsyncTask {
	public final SaveRatingTaskInput input;

	/**
	 * Captures the rating values once at construction; as an inner class each instance belongs to
	 * its SaveRatingTask.
	 */
	public final class SaveRatingTaskInput {
		public final IfRatingFragment irf;
		public final SimpleRatingBar ratingBar;
		public final int newRating;
		public final int oldRating;
		public final long resourceId;
		public final long resourceVersion;

		SaveRatingTaskInput(IfRatingFragment irf, 
				SimpleRatingBar ratingBar, 
				float newRating, 
				long resourceId, 
				long resourceVersion) {
			this.irf = irf;
			this.ratingBar = ratingBar;
			// Round up to a whole number of stars
			this.newRating = (int) Math.ceil(newRating); 
			// Read from the bar before onPreExecute sets the new rating, so it is the value to
			// revert to; a fractional bar value is truncated, e.g. 3.5 becomes 3.
			this.oldRating = (int) ratingBar.getRating();
			this.resourceId = resourceId;
			this.resourceVersion = resourceVersion;
		}
	}

    public SaveRatingTask(IfRatingFragment irf, 
    		SimpleRatingBar ratingBar, 
    		float newRating, 
    		long resourceId, 
    		long resourceVersion) {
        this.input = new SaveRatingTaskInput(irf,
        		ratingBar,
        		newRating, 
        		resourceId, 
        		resourceVersion);
    }

    @Override
    protected final void onCancelled() {
    	final SaveRatingTaskInput input = this.input;

    	// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the queue entry has
    	// to be removed here as well.
    	input.irf.getSaveRatingTaskQueue().remove(this);
    }
    
    @Override
    protected final void onPreExecute() {
    	final SaveRatingTaskInput input = this.input;

    	// cancel previous save rating task for same resource
    	for(SaveRatingTask previousTask : input.irf.getSaveRatingTaskQueue()) {
    		if(input.resourceId == previousTask.input.resourceId) {
    			previousTask.cancel(false);
    		}
    	}
    	// add to SET of currently queued up tasks
    	input.irf.getSaveRatingTaskQueue().add(this);

    	// Pre-emptively display what the user selected visually in the gui
		// CHANGE THE VIEW
		input.ratingBar.setRating(input.newRating);
		// CHANGE THE MODEL
		input.irf.getCurrentRating().put(input.resourceId, input.newRating);
    }
    
    private Boolean saveInBackground() {
		final SaveRatingTaskInput input = this.input;

		// A task cancelled before its background step starts writes nothing; since onCancelled
		// then runs instead of onPostExecute, the view is not reverted.
		if(isCancelled()) {
			return false;
		}
		// Stays false when an exception is caught, which makes onPostExecute revert the rating.
		final boolean[] committed = new boolean[1];
		try {
			// CHANGE THE MODEL
			User u = new UserWrapper().read(
					SP.getDef().getLong("id", -1L), 
					Optional.absent(), 
					true, 
					true,
					ReadType.USER);
			// Delete existing rating for this target
            int oldSize = u.votes == null ? 0 : u.votes.size();
            if (oldSize > 0) {
                Iterator<Vote> iter = u.votes == null ? null : u.votes.iterator();
                while (iter.hasNext()) {
                    Vote v = iter.next();
                    // Only the first star vote for this resource is removed, and the break ends
                    // iteration right after the list changes.
                    if (v.vote_type == VoteType.VOTE_STARS && v.target_id == input.resourceId) {
                        u.votes.remove(v);
                        break;
                    }
                }
            }
			// Vote for same target
			Vote vote = new Vote()
					.setTarget_id(input.resourceId)
					.setTarget_version(input.resourceVersion);
			vote.setVote_type(VoteType.VOTE_STARS);
            vote.setValue(input.newRating);
            vote.setTimestamp(System.currentTimeMillis());
			u.addToVotes(vote);
			// PERSIST THE MODEL
			final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
			UserWrapper uw = new UserWrapper(u);
			uw.write(oplist, WriteParams.USER_META_ONLY);
			// Applied on the background thread; the returned flag decides whether onPostExecute
			// reverts the view and model.
			committed[0] = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            StringBuilder crouton = new StringBuilder(14);
            // Produces e.g. "Rated 1 star" for 1 and "Rated 4 stars" for 4.
            crouton.append("Rated ").append(input.newRating).append(" star").append(input.newRating > 1 ? "s" : "");
            EventBus.getDefault().post(new EventCrouton(crouton.toString(), Style.CONFIRM));
		} catch (RemoteException|OperationApplicationException e) {
			// The alert carries the exception, and committed stays false.
			EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
		}
		return committed[0];
    }
    
	@Override
	protected final Object doInBackground(Object[] params) {
		return saveInBackground();
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		final SaveRatingTaskInput input = this.input;

		final boolean committed = (Boolean) result;
		// Only an uncommitted save restores the rating captured at construction.
		if(!committed) {
			// REVERT THE VIEW
			input.ratingBar.setRating(input.oldRating);
			// REVERT THE MODEL
			input.irf.getCurrentRating().put(input.resourceId, input.oldRating);
		}
        // REMOVE THIS TASK FROM SET OF RUNNING TASKS
		input.irf.getSaveRatingTaskQueue().remove(this);
	}
}
