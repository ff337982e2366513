/*
 * Deletes one crumb from the current user's location histories as a background task, posting
 * crouton events on the EventBus when it starts and when it succeeds. The user id comes from the
 * default shared preferences and the user is read through UserWrapper. Its crumbs are edited in
 * memory, and the user is written back as a batch of content provider operations. A negative crumb
 * id removes the crumb outright; any other id keeps the crumb but bumps its version and stamps a
 * deletion time.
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
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public final class DeleteCrumbTask extends ThreadPoolAsyncTask<Object, Void, Boolean> {
    /**
     * Id of the crumb to delete; its sign picks between the removal branch and the versioned
     * branch in doInBackground.
     */
    private final long mCrumb_id;

    @Override
    protected final void onPreExecute() {
        EventBus.getDefault().post(new EventCrouton("Deleting location ...", Style.INFO));
    }
    @Override
    protected final Boolean doInBackground(Object[] params) {
        // Falls back to -1 when no id is stored; if the read then yields null, nothing is written
        // and the task returns false.
        long me_id = SP.getDef().getLong("id", -1);
        ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        boolean success = false;
        // Negative ids take the removal branch; zero and positive ids take the versioned branch.
        if (mCrumb_id < 0) {
            // Make changes locally

            try {
                User u = new UserWrapper().read(me_id, Optional.<Long>absent(), true, true, ReadType.USER);
                if (u != null) {
                    for (UserLocationHistory uht: u.user_location_history_set) {
                        if (uht.getCrumbsSize() > 0) {
                            Iterator<Crumb> it = uht.getCrumbsIterator();
                            while (it.hasNext()) {
                                Crumb c = it.next();
                                if (c.id == mCrumb_id) {
                                    // Removing through the iterator keeps the walk over the crumb
                                    // collection valid, and every crumb with a matching id is
                                    // dropped, duplicates included.
                                    it.remove();
                                }
                            }
                        }
                    }
                    // Writing the edited user only queues its operations in oplist; nothing
                    // reaches the provider until the batch is applied, and success is whatever
                    // that apply returns.
                    new UserWrapper(u).write(oplist, WriteParams.USER_META_ONLY);
                    success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
                }
            } catch (RemoteException | OperationApplicationException e) {
                // A failed batch is shown as an alert crouton and success stays false, so no
                // confirmation follows.
                EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
            }
        }
        else {
            // Mark as deleted with a new version
            try {
                User u = new UserWrapper().read(me_id, Optional.<Long>absent(), true, true, ReadType.USER);
                if (u != null) {
                    for (UserLocationHistory uht : u.user_location_history_set) {
                        if (uht.getCrumbsSize() > 0) {
                            Iterator<Crumb> it = uht.getCrumbsIterator();
                            while (it.hasNext()) {
                                Crumb c = it.next();
                                if (c.id == mCrumb_id) {
                                    // For example, a crumb at version 4 becomes version 5 with the
                                    // current epoch milliseconds as its deletion stamp, and it
                                    // stays in the collection so the change is written rather than
                                    // removed.
                                    c.setVersion(c.version + 1);
                                    c.setDeleted(System.currentTimeMillis());
                                }
                            }
                        }
                    }
                    new UserWrapper(u).write(oplist, WriteParams.USER_META_ONLY);
                    success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
                }
            }
            catch (RemoteException | OperationApplicationException e) {
                EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
            }
        }
        return success;
    }
    @Override
    protected final void onPostExecute(Boolean result) {
        // Only a true result posts the confirmation; failures have already posted their own alert,
        // or stay silent when the user could not be read.
        if (result) {
            EventBus.getDefault().post(new EventCrouton("Location deleted.", Style.CONFIRM));
        }
    }
    public DeleteCrumbTask(long crumb_id) {
        mCrumb_id = crumb_id;
    }
}
