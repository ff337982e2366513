/*
 * Marks one resource as deleted wherever it appears in the resource tree of a target object. The
 * target id is read in turn as a point, a relation and a track. For each one found, the nested
 * resources are searched recursively, the matching resource is stamped and version-bumped, and the
 * object is queued for writing. All queued writes go to the content provider in a single batch. On
 * success a sync refresh is requested and the optional success callback runs.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Track;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class DeleteResourceTask extends ThreadPoolAsyncTask<Object, Void, Boolean> {
    private final long mTarget_id;
    private final long mResource_id;

    /**
     * Optional; it runs after the confirmation crouton and the sync trigger, and never on failure.
     */
    final private SuccessCallback mSuccessCallback;
    final private FailureCallback mFailureCallback;

    @Override
    protected final void onPreExecute() {
        EventBus.getDefault().post(new EventCrouton("Deleting ...", Style.INFO));
    }

    @Override
    protected final Boolean doInBackground(Object[] params) {
        // Delegates to the private overload; the parameter array is not used.
        return doInBackground();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (result) {
            EventBus.getDefault().post(new EventCrouton("Deleted.", Style.CONFIRM));
            // A sync refresh is requested only after a successful batch.
            SyncUtils.TriggerRefresh();
            if (mSuccessCallback != null) {
                mSuccessCallback.onSuccess();
            }
        }
    }
    public DeleteResourceTask(long target_id, long resource_id, SuccessCallback successCallback,
                              FailureCallback failureCallback) {
        mTarget_id = target_id;
        mResource_id = resource_id;
        mSuccessCallback = successCallback;
        mFailureCallback = failureCallback;
    }
    @SuppressWarnings("ConstantConditions")
    private void deleteResource(Set<Resource> resource_set) {
        // Null or empty sets end the recursion.
        if ((resource_set == null) || (resource_set.size() == 0)) {
            return;
        }
        for (Iterator<Resource> iter = resource_set.iterator(); iter.hasNext();) {
            final Resource r = iter.next();
            if (r.id == mResource_id) {
                if (r.deleted == 0) {  //  don't delete more than once
                    // A resource at version 2 with deleted 0 becomes version 3 with a deletion
                    // time; a rerun finds deleted non-zero and leaves it as it is.
                    r.setDeleted(System.currentTimeMillis());
                    r.setVersion(r.version + 1);
                }
            }
            // Recursion descends into every resource's children, including those of a matched
            // resource, so every matching id at any depth is stamped.
            deleteResource(r.resources);  //  recursive definition ...
        }
    }
    private Boolean doInBackground() {
        boolean success = false;
        try {
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
            // The three reads are independent, so an id that resolves as more than one type has
            // each match updated and written.
            Point p = new PointWrapper().read(mTarget_id, Optional.<Long>absent(),
                    true, true, ReadType.USER);
            if (p != null) {
                deleteResource(p.resources);
                new PointWrapper(p).write(oplist, WriteParams.USER_META_ONLY);
            }
            Relation r = new RelationWrapper().read(mTarget_id, Optional.<Long>absent(),
                    true, true, ReadType.USER);
            if (r != null) {
                deleteResource(r.resources);
                new RelationWrapper(r).write(oplist, WriteParams.USER_META_ONLY);
            }
            Track t = new TrackWrapper().read(mTarget_id, Optional.<Long>absent(),
                    true, true, false, ReadType.USER);
            if (t != null) {
                deleteResource(t.resources);
                new TrackWrapper(t).write(oplist, WriteParams.USER_META_ONLY);
            }
            // If no target was found, nothing is applied and the task reports false.
            if (oplist.size() > 0) {
                success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            }
        }
        catch (RemoteException | OperationApplicationException e) {
            EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
        }
        return success;
    }
}
