/*
 * Rotates one photo by 90 degrees by rewriting its exif:orientation tag. In the background, the
 * target id is read as a point, a relation and a track from user data. Each object found has its
 * matching resource updated and is written as user-metadata operations into one batch, which is
 * applied on this thread. On success, onPostExecute posts a confirmation, triggers a sync refresh
 * and calls the success callback.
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
import com.taldatra.app.util.TagUtils;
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

public final class RotatePhotoTask extends ThreadPoolAsyncTask {

    private final long mTarget_id;
    private final long mResource_id;
    /**
     * True rotates clockwise, false counter-clockwise.
     */
    private final boolean mClockwise;
    private final SuccessCallback mSuccessCallback;
    private final FailureCallback mFailureCallback;

    public RotatePhotoTask(long target_id, long resource_id, boolean clockwise,
                           SuccessCallback successCallback, FailureCallback failureCallback)
    {
        mTarget_id = target_id;
        mResource_id = resource_id;
        mClockwise = clockwise;
        mSuccessCallback = successCallback;
        mFailureCallback = failureCallback;
    }

    @Override protected final void onPreExecute() {
        EventBus.getDefault().post(new EventCrouton("Rotating ...", Style.INFO));
    }

    @Override protected final Boolean doInBackground(Object ... params)
    {
        return rotatePhoto();
    }

    /**
     * Only the resource whose id matches and is not deleted is changed. Its version is raised even
     * without an orientation tag, but the tag is rewritten only when it is present.
     */
    private void rotateResource(Set<Resource> resources)
    {
        if (resources == null || resources.size() == 0)
            return;
        Iterator<Resource> iter = resources.iterator();
        while (iter.hasNext())
        {
            Resource r = iter.next();
            if (r.id == mResource_id && r.deleted == 0)
            {
                r.setVersion(r.version + 1);
                Optional<Integer> orientation = TagUtils.getIntByKey(r.tags, "exif:orientation");
                if (orientation.isPresent())
                {
                    int o = orientation.get();
                    // Clockwise cycles 1→6→3→8→1, and counter-clockwise runs the reverse. For
                    // example, clockwise from 6 gives 3, and counter-clockwise from 1 gives 8. Any
                    // other value is written back unchanged.
                    if (mClockwise) //cw
                    {
                        if (o == 1) //normal
                            o = 6; //rotate cw 90
                        else
                        if (o == 6) //rotate cw 90
                            o = 3; //rotate cw 180
                        else
                        if (o == 3) //rotate cw 180
                            o = 8; //rotate cw 270
                        else
                        if (o == 8) //rotate cw 270
                            o = 1; //normal
                    }
                    else { //ccw
                        if (o == 1) //normal
                            o = 8; //rotate cw 270
                        else
                        if (o == 6) //rotate cw 90
                            o = 1; //normal
                        else
                        if (o == 3) //rotate cw 180
                            o = 6; //rotate cw 90
                        else
                        if (o == 8) //rotate cw 270
                            o = 3; //rotate cw 180
                    }
                    TagUtils.overwriteTag(r.tags, "exif:orientation", String.valueOf(o));
                }
            }
        }

    }

    private Boolean rotatePhoto()
    {
        boolean success = false;
        try {
            ArrayList<ContentProviderOperation> oplist = new ArrayList<>();

            // Each read that finds nothing returns null and is skipped, so an id found under more
            // than one type is updated in each.
            Point p = new PointWrapper().read(mTarget_id, Optional.absent(), true, true, ReadType.USER);
            if (p != null)
            {
                rotateResource(p.resources);
                // USER_META_ONLY limits what this write adds to oplist to user metadata.
                new PointWrapper(p).write(oplist, WriteParams.USER_META_ONLY);
            }
            Relation r = new RelationWrapper().read(mTarget_id, Optional.absent(), true, true, ReadType.USER);
            if (r != null)
            {
                rotateResource(r.resources);
                new RelationWrapper(r).write(oplist, WriteParams.USER_META_ONLY);
            }
            Track t = new TrackWrapper().read(mTarget_id, Optional.absent(), true, true, false, ReadType.USER);
            if (t != null)
            {
                rotateResource(t.resources);
                new TrackWrapper(t).write(oplist, WriteParams.USER_META_ONLY);
            }

            // If no object was found, oplist is empty, nothing is applied, and success stays
            // false.
            if (oplist.size() > 0)
            {
                success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            }
        } catch (RemoteException | android.content.OperationApplicationException e) {
            EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
        }
        return success;
    }

    @Override protected final void onPostExecute(Object result) {

        Boolean success = (Boolean) result;
        // On failure nothing further happens here; only the error crouton from the background step
        // is shown.
        if (success)
        {
            EventBus.getDefault().post(new EventCrouton("Rotated.", Style.CONFIRM));
            SyncUtils.TriggerRefresh();
            if (mSuccessCallback != null)
                mSuccessCallback.onSuccess();
        }
    }
}
