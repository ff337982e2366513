/*
 * Changes the current user's display name in the local store. saveInBackground reads the user by
 * the stored "id", sets displayname, and turns the write into a list of ContentProviderOperations.
 * It applies that list on the calling thread and returns the outcome. onPostExecute calls the
 * success callback only for a true result.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.User;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class SaveDisplaynameTask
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
    // saveInBackground returns only true or false, so this unboxing never sees null. On false no
    // callback runs here; an alert is posted only when an exception was caught.
    if((Boolean)result){
      mSuccessCallback.onSuccess();
    }
  }

  public SaveDisplaynameTask(String displayname,
      SuccessCallback successCallback,
      FailureCallback failureCallback){
    mDisplayname = displayname;
    mSuccessCallback = successCallback;
    mFailureCallback = failureCallback;
  }

  private final String          mDisplayname;
  private final SuccessCallback mSuccessCallback;
  private final FailureCallback mFailureCallback;

  @SuppressWarnings("synthetic-access")
  private Boolean saveInBackground(){
    try{
      // Read my user object
      UserWrapper userWrapper = new UserWrapper();
      User user =
          userWrapper.read(SP.getDef().getLong("id", -1L),
              Optional.absent(),
              true,
              true,
              ReadType.USER);

      // A null user returns false without any message, so the success callback is not called.
      if(user != null){
        // Set new displayname
        user.displayname = mDisplayname;

        // Write to local db
        ArrayList<ContentProviderOperation> oplist =
            new ArrayList<ContentProviderOperation>();
        new StringBuilder("Writing user with new displayname: ").append(user);
        // USER_META_ONLY is the same write mode the vote tasks use for user-level changes.
        new UserWrapper(user).write(oplist, WriteParams.USER_META_ONLY);
        // The task's result is whatever applying the batch reports, so a batch that applies
        // without reporting success still counts as a failure.
        return Utils.applyBatchAndNotify(oplist,
            ApplyBatchParams.THIS_THREAD);
      }
    }
    catch(OperationApplicationException | RemoteException
        | IllegalArgumentException e){
      // Batch, remote and argument errors are all shown to the user as an alert before false is
      // returned.
      EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
    }

    return false;
  }
}
