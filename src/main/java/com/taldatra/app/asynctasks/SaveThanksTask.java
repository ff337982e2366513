/*
 * Records a value-1 vote from the current user on a target and saves it. The constructor packs its
 * arguments into SaveThanksTaskInput. saveThanks builds the Vote, reads the user stored under the
 * "id" preference and replaces any earlier vote of the same type on the same target id. It then
 * writes the user straight into the master provider's SQLite database inside one transaction. The
 * Boolean result is true only when that transaction was marked successful.
 */
package com.taldatra.app.asynctasks;

import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public final class SaveThanksTask extends ThreadPoolAsyncTask {
	public final SaveThanksTaskInput input;

	public SaveThanksTask(final VoteType voteType, final long targetUser, final long targetId, final long tm) {
		super();
		input = new SaveThanksTaskInput(voteType, targetUser, targetId, tm);
	}

	@Override
    protected final Boolean doInBackground(final Object... params) {
		return saveThanks();
    }
	
	private Boolean saveThanks() {
		boolean success = false;
        try {
        	final Vote thanks = new Vote();
        	thanks.vote_type = input.voteType;
        	thanks.setTarget_user_id(input.targetUser);
        	thanks.setTarget_id(input.targetId);
        	// targetVersion is fixed at 0 by SaveThanksTaskInput.
        	thanks.setTarget_version(input.targetVersion);
        	thanks.setValue(1);
        	thanks.setTimestamp(input.tm);

    		final UserWrapper readMeWrapper = new UserWrapper();
    		final User readMe = readMeWrapper.read(SP.getDef().getLong("id", -1), Optional.absent(), true, true, ReadType.USER);
    		if (readMe != null) {
    			// Drop any earlier vote of the same type on the same target before adding the new one.
    			if (readMe.votes != null) {
    				final Iterator<Vote> vit = readMe.getVotesIterator();
    				while (vit.hasNext()) {
    					final Vote vote = vit.next();
    					// Matching ignores the target user, so only type and target id decide
    					// which votes are replaced.
    					if (vote.vote_type.equals(input.voteType) && vote.target_id == input.targetId) {
    						vit.remove();
    					}
    				}
    			}

    			readMe.addToVotes(thanks);

    			// The provider is reached directly to use its open helper, so it must be a
    			// MasterProvider running in this process.
    			final MasterProvider provider = (MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
    			final SQLiteDatabase db = provider.myOpenHelper.getWritableDatabase();
    			// Starts an immediate rather than exclusive SQLite transaction around the user
    			// write.
    			db.beginTransactionNonExclusive();
    			try {
    				final UserWrapper userWrapper = new UserWrapper(readMe);
    				userWrapper.write(db, WriteParams.USER_META_ONLY);
    				db.setTransactionSuccessful();
    				// success is set only after the write returned without throwing;
    				// endTransaction in finally commits on that path and rolls back otherwise.
    				success = true;
    			} finally {
    				db.endTransaction();
    			}
    		}
		} catch (IllegalArgumentException e) {
            EventBus.getDefault()
                    .post(new EventCrouton(e, Style.ALERT));
		}
	
        return success;
		
	}
	
	private final class SaveThanksTaskInput {
		public final VoteType voteType;
		public final long targetUser;
		public final long targetId;
		public final long targetVersion;
		public final long tm;

		SaveThanksTaskInput(final VoteType voteType, final long targetUser, final long targetId, final long tm) {
			this.voteType = voteType;
			this.targetUser = targetUser;
			this.targetId = targetId;
			// Every vote built from this input therefore carries target version 0.
			this.targetVersion = 0;
			this.tm = tm;
		}
		
	}
}
