/*
 * Saves the current user's confirm vote on one resource for a given VoteType. onPreExecute first
 * rebuilds the vote into the comment card's myVotes and allVotes lists and refreshes the adapter,
 * so the change shows before anything is stored. saveInBackground builds the same vote, puts it in
 * place of the user's earlier vote of that type on that target, and writes the user inside a
 * database transaction. onPostExecute posts a confirm message only when that write returned true.
 */
package com.taldatra.app.asynctasks;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.VoteWithUser;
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

public final class SaveConfirmTask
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
    // saveInBackground returns only true or false, never null, so this unboxing cast always gets a
    // value.
    boolean success = (Boolean)result;

    // post success message
    if(success){
      // The message depends on both flags: onOff false gives "Confirm deleted." whatever
      // isNewConfirmNotEdit is, and onOff true with isNewConfirmNotEdit false gives "Confirm
      // edited." A false result posts nothing here.
      if(!input.onOff){
        EventBus.getDefault().post(new EventCrouton("Confirm deleted.", Style.CONFIRM));
      }
      else{
        if(input.isNewConfirmNotEdit){
          EventBus.getDefault().post(new EventCrouton("Report confirmed.", Style.CONFIRM));
        }
        else{
          EventBus.getDefault().post(new EventCrouton("Confirm edited.", Style.CONFIRM));
        }
      }
    }
  }

  /**
   * Holds every constructor argument. The pre-execute and background steps both read from it, so
   * the card and adapter named here are the ones changed on screen.
   */
  public final SaveConfirmTaskInput input;

  public SaveConfirmTask(VoteType voteType,
      long resourceId,
      long resourceVersion,
      CommentsAdapter.CommentCursorCard card,
      boolean onOff,
      long tm,
      boolean isNewConfirmNotEdit,
      CommentsAdapter commentsAdapter){
    input =
        new SaveConfirmTaskInput(
            voteType,
            resourceId,
            resourceVersion,
            card,
            onOff,
            tm,
            isNewConfirmNotEdit,
            commentsAdapter);
  }

  @SuppressWarnings("synthetic-access")
  @Override
  protected final void onPreExecute(){
    // Create Vote object with new onOff value
    Vote vote = new Vote();
    vote.vote_type = input.voteType;
    vote.setTarget_id(input.resourceId);
    vote.setTarget_version(input.resourceVersion);
    // onOff maps to the stored value: true becomes 1 and false becomes 0.
    vote.setValue(input.onOff ? 1 : 0);
    vote.setTimestamp(input.tm);

    // Remove confirms of the same VoteType from my votes
    for(Iterator<Vote> it = input.card.myVotes.iterator(); it.hasNext();){
      if(it.next().vote_type.equals(input.voteType)){
        it.remove();
      }
    }

    // Add saved/changed confirm to my votes
    input.card.myVotes.add(vote);

    // Prepare Vote with self for insertion into CommentCursorCard for
    // immediate use
    long me_id = SP.getDef().getLong("id", -1L);

    // Remove confirms of the same VoteType by me from allVotes
    for(Iterator<VoteWithUser> it = input.card.allVotes.iterator(); it.hasNext();){
      VoteWithUser existingVoteWithUser = it.next();

      // Remove if same user and same VoteType
      if(existingVoteWithUser.user_id == me_id
          && existingVoteWithUser.vote.vote_type.equals(input.voteType)){
        it.remove();
      }
    }

    // Add a valid VoteWithUser for me/self
    input.card.allVotes.add(new VoteWithUser(SP.getDef()
        .getLong("id", -1L),
        SP.getDef().getString(
            "displayname", "Me"),
        vote));

    // Recompute derived fields
    input.card.recomputeDerivedFields();

    // Update CommentsAdapter manually
    input.commentsAdapter.notifyDataSetChanged();
  }

  @SuppressWarnings("synthetic-access")
  private Boolean saveInBackground(){
    try{
      // Build a new vote
      Vote vote = new Vote();
      vote.vote_type = input.voteType;
      vote.setTarget_id(input.resourceId);
      vote.setTarget_version(input.resourceVersion);
      vote.setValue(input.onOff ? 1 : 0);
      vote.setTimestamp(input.tm);

      // Read my user object
      UserWrapper userWrapper = new UserWrapper();
      // Loads the current user by stored id. Because a null result skips the write, the task then
      // returns false without posting any message.
      User user =
          userWrapper.read(SP.getDef().getLong("id", -1L),
              Optional.<Long> absent(),
              true,
              true,
              ReadType.USER);

      if(user != null){
        // Remove my votes of the same VoteType
        if(user.votes != null){
          for(Iterator<Vote> it = user.getVotesIterator(); it.hasNext();){
            Vote existingVote = it.next();

            // Only a vote of the same type on the same target_id is replaced. Votes of that type
            // on other resources stay on the user.
            if(existingVote.vote_type.equals(input.voteType)
                && existingVote.target_id == input.resourceId){
              it.remove();
            }
          }
        }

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
        // If the write throws, endTransaction in finally runs without setTransactionSuccessful and
        // rolls the change back. The return true below also passes through finally, which commits.
        db.beginTransactionNonExclusive();
        try{
          new UserWrapper(user).write(db, WriteParams.USER_META_ONLY);
          db.setTransactionSuccessful();
          return true;
        }
        finally{
          db.endTransaction();
        }
      }
    }
    catch(IllegalArgumentException e){
      // Only IllegalArgumentException is caught and shown as an alert. The method then falls
      // through to return false.
      EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
    }

    return false;
  }

  private final class SaveConfirmTaskInput{
    public final VoteType   voteType;
    public final long       resourceId;
    public final long       resourceVersion;
    public final CommentsAdapter.CommentCursorCard card;
    public final boolean    onOff;
    public final long tm;
    public final boolean isNewConfirmNotEdit;
    public final CommentsAdapter commentsAdapter;

    SaveConfirmTaskInput(VoteType voteType,
        long resourceId,
        long resourceVersion,
        CommentsAdapter.CommentCursorCard card,
        boolean onOff,
        long tm,
        boolean isNewConfirmNotEdit,
        CommentsAdapter commentsAdapter){
      super();
      this.voteType = voteType;
      this.resourceId = resourceId;
      this.resourceVersion = resourceVersion;
      this.card = card;
      this.onOff = onOff;
      this.tm = tm;
      this.isNewConfirmNotEdit = isNewConfirmNotEdit;
      this.commentsAdapter = commentsAdapter;
    }
  }
}
