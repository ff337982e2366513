/*
 * Saves a Resourcesable wrapping a point, relation or track by building content-provider
 * operations through the matching wrapper and applying them as one batch on the background thread.
 * The writes use the user write type, write only resources with new tags, and neither force
 * resource writes nor mark the write as an upload result. A committed batch posts a success event
 * carrying the input's id, version, detail type and a caller-supplied id; a failed one posts
 * nothing.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.hampclientwrappers.WriteType;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventSaveResourcesableSucceeded;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Track;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class SaveResourcesableTask extends ThreadPoolAsyncTask {
    private final SaveResourcesableTaskInput mInput;

    public SaveResourcesableTask(SaveResourcesableTaskInput input) {
        mInput = input;
    }

    @Override
    protected final void onPreExecute() {
        // Nothing to do
    }

    private SaveResourcesableTaskResult saveInBackground() {
        SaveResourcesableTaskInput input = mInput;

        try {
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
            WriteParams wp = WriteParams.builder()
                    .setWriteType(WriteType.USER)
                    .setForceWriteResources(false)
                    .setIsResultOfUpload(false)
                    .setWriteResourceWithNewTagsOnly(true)
                    .build();
            // Stays null when the wrapped object is none of the three supported types, which leads
            // to the failure result without applying any batch.
            Resourcesable dirty = null;
            if (input.mResourcesable.mWrappedThriftObject instanceof Point) {
                PointWrapper pw = new PointWrapper((Point) input.mResourcesable.mWrappedThriftObject);
                dirty = new Resourcesable(pw.write(oplist, wp));
            } else if (input.mResourcesable.mWrappedThriftObject instanceof Relation) {
                RelationWrapper rw = new RelationWrapper((Relation) input.mResourcesable.mWrappedThriftObject);
                dirty = new Resourcesable(rw.write(oplist, wp));
            } else if (input.mResourcesable.mWrappedThriftObject instanceof Track) {
                TrackWrapper tw = new TrackWrapper((Track) input.mResourcesable.mWrappedThriftObject);
                dirty = new Resourcesable(tw.write(oplist, wp));
            }
            // The batch is applied only when a supported type was written and produced an object;
            // short-circuiting skips the apply otherwise.
            if(dirty != null && dirty.mWrappedThriftObject != null && Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD)) {
                return new SaveResourcesableTaskResult(new Resourcesable(dirty), dirty.getId(), true);
            }
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        // Any path that did not return success, including a caught exception, ends here with a
        // null resource and id 0.
        return new SaveResourcesableTaskResult(null, 0, false);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveInBackground();
    }

    @Override
    protected final void onPostExecute(Object result_) {
        SaveResourcesableTaskResult result = (SaveResourcesableTaskResult) result_;

        if (result.mSaveSucceeded) {
            if (result.mSaveSucceeded) {
                // The event is built from the input rather than the written copy, and passes
                // mRes_id_in through unchanged.
                EventBus.getDefault().post(new EventSaveResourcesableSucceeded(mInput.mResourcesable.getId(),
                        mInput.mResourcesable.getVersion(),
                        mInput.mResourcesable.getDetailType(),
                        mInput.mRes_id_in));
            }
        }
    }
}
