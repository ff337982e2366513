/*
 * Toggles one feedback flag (accurate, inaccurate, helpful, redundant or spam) for the current
 * user on a resource. The constructor snapshots the menu item's checked state and id. onPreExecute
 * registers the task with its SaveFlagTaskIf host, flips the item and the host's stored flag, and
 * redraws at once. saveInBackground builds the vote from the item id, adds it to the user and
 * writes it in a transaction. onPostExecute undoes the flip on failure and always removes the task
 * from the host queue.
 */
package com.taldatra.app.asynctasks;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MenuItem;

import com.google.common.base.Optional;
import com.taldatra.app.R;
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

import org.greenrobot.eventbus.EventBus;

public final class SaveFlagTask
    extends ThreadPoolAsyncTask
{
  @SuppressWarnings("synthetic-access")
  @Override
  protected final Object doInBackground(Object[] params){
    return saveInBackground();
  }

  @SuppressWarnings("synthetic-access")
  @Override
  protected final void onPostExecute(Object result){
    boolean success = (Boolean)result;

    // reset Menu checked state and stored current flag if failed to apply
    if(!success){
      // Restores the pre-toggle state captured at construction. Because isChecked was read before
      // onPreExecute flipped the item, it still holds the old value.
      input.item.setChecked(input.isChecked);
      input.sftif.setCurrentFlag(input.resourceId,
          input.voteType,
          input.isChecked);
      input.sftif.updateUI();
    }

    // remove this task from the queue
    input.sftif.removeSaveFlagTaskFromQueue(this);
  }

  public final SaveFlagTaskInput input;

  public SaveFlagTask(SaveFlagTaskIf sftif,
      MenuItem item,
      VoteType voteType,
      long resourceId,
      long resourceVersion){
    input =
        new SaveFlagTaskInput(sftif,
            item,
            voteType,
            resourceId,
            resourceVersion);
  }

  @SuppressWarnings("synthetic-access")
  @Override
  protected final void onPreExecute(){
    // register this task with the queue
    input.sftif.addSaveFlagTaskToQueue(this);

    // toggle Menu checked state and stored current flag right away;
    // onPostExecute() restores them on failure
    input.item.setChecked(!input.isChecked);
    input.sftif.setCurrentFlag(input.resourceId,
        input.voteType,
        !input.isChecked);
    input.sftif.updateUI();
  }

  /**
   * @return Whether saving the flag succeeded
   */
  @SuppressWarnings("synthetic-access")
  private Boolean saveInBackground(){
    try{
      StringBuilder message = new StringBuilder(50);

      // Build new Vote
      Vote vote;
      // The vote type comes from the menu item id. An item id outside these five returns false, so
      // onPostExecute reverts the toggle.
      if(input.itemId == R.id.menuitem_ontrailcard_flagaccurate){
        message.append("Accurate");
        vote = new Vote();
        vote.vote_type = VoteType.VOTE_ACCURATE;
      }
      else if(input.itemId == R.id.menuitem_ontrailcard_flaginaccurate){
        message.append("Inaccurate");
        vote = new Vote();
        vote.vote_type = VoteType.VOTE_INACCURATE;
      }
      else if(input.itemId == R.id.menuitem_ontrailcard_flaghelpful){
        message.append("Helpful");
        vote = new Vote();
        vote.vote_type = VoteType.VOTE_HELPFUL;
      }
      else if(input.itemId == R.id.menuitem_ontrailcard_flagredundant){
        message.append("Redundant");
        vote = new Vote();
        vote.vote_type = VoteType.VOTE_REDUNDANT;
      }
      else if(input.itemId == R.id.menuitem_ontrailcard_flagspam){
        message.append("Spam");
        vote = new Vote();
        vote.vote_type = VoteType.VOTE_SPAM;
      }
      else{
        return false;
      }
      vote.setTarget_id(input.resourceId);
      vote.setTarget_version(input.resourceVersion);
      vote.setTimestamp(System.currentTimeMillis());
      // The value encodes the new state: a flag that was checked (isChecked true) is being
      // unmarked, so it gets 0, and an unchecked flag gets 1.
      vote.setValue(input.isChecked ? 0 : 1);

      // Read my user object
      UserWrapper userWrapper = new UserWrapper();
      User user =
          userWrapper.read(SP.getDef().getLong("id", -1L),
              Optional.<Long> absent(),
              true,
              true,
              ReadType.USER);

      if(user != null){
        // Add the new vote to the user
        user.addToVotes(vote);

        // Write to local db
        MasterProvider masterProvider =
            (MasterProvider)MyApplication
                .getInstance()
                .getContentResolver()
                .acquireContentProviderClient(
                    Constants.AUTHORITY_MASTER)
                .getLocalContentProvider();
        SQLiteOpenHelper myOpenHelper = masterProvider.myOpenHelper;
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();
        // An exception in the write leaves the transaction unmarked, so endTransaction rolls it
        // back and the exception propagates unless it is an IllegalArgumentException.
        db.beginTransactionNonExclusive();
        try{
          new UserWrapper(user).write(db, WriteParams.USER_META_ONLY);
          db.setTransactionSuccessful();
        }
        finally{
          db.endTransaction();
        }

        // Produces text such as "Marked Spam. Thanks for feedback." when the flag was unchecked
        // before the toggle.
        if(input.isChecked){
          message.insert(0, "Unmarked ");
        }
        else{
          message.insert(0, "Marked ");
        }
        message.append(". Thanks for feedback.");

        return true;
      }
    }
    catch(IllegalArgumentException e){
      EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
    }

    return false;
  }

  /**
   * Must be built before onPreExecute, since isChecked and itemId are read from the MenuItem here
   * and later code relies on them being the pre-toggle values.
   */
  public final class SaveFlagTaskInput{
    public final SaveFlagTaskIf sftif;
    public final MenuItem       item;
    public final VoteType       voteType;
    public final boolean        isChecked;
    public final int            itemId;
    public final long           resourceId;
    public final long           resourceVersion;

    SaveFlagTaskInput(SaveFlagTaskIf sftif,
        MenuItem item,
        VoteType voteType,
        long resourceId,
        long resourceVersion){
      super();
      this.sftif = sftif;
      this.item = item;
      this.voteType = voteType;
      this.isChecked = item.isChecked();
      this.itemId = item.getItemId();
      this.resourceId = resourceId;
      this.resourceVersion = resourceVersion;
    }
  }
}
