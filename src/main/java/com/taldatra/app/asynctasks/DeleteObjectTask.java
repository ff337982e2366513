/*
 * Deletes a point, track or town, chosen by DetailTypeEnum, and then updates the map UI. Before
 * the background step starts, a point's marker is taken off the map. For a negative id, the
 * object's row and its dependent resource list, tag and selector rows are deleted in one provider
 * batch, with mileage rows added for towns. For any other id, the object is read, stamped with a
 * deletion time and rewritten. On success the task confirms, zeroes DETAIL_ID, goes back one
 * screen and clears the map selection through the GoogleMapFragment's API.
 */
package com.taldatra.app.asynctasks;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.MyAPI;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.hampclientwrappers.MileageWrapper;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.ResourceListWrapper;
import com.taldatra.app.hampclientwrappers.SelectorMapWrapper;
import com.taldatra.app.hampclientwrappers.TagWrapper;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Track;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class DeleteObjectTask extends ThreadPoolAsyncTask<Object, Void, Boolean> {
    /**
     * Used for onBackPressed and, cast to MainActivity, to reach the map fragment in
     * clearSelection; when it is null, only the back step is skipped.
     */
    private final Activity mActivity;
    /**
     * Types other than POINT, TRACK and TOWN build no operations: in the negative-id branch that
     * leaves success false, and in the other branch an empty batch is applied.
     */
    private final DetailTypeEnum mType;
    private final long mId;

    @Override
    protected final void onPreExecute() {
        //  hide the point's marker right away
        if (mType == DetailTypeEnum.POINT) {
            // The marker is removed before the deletion runs, so it is gone even if the deletion
            // later fails.
            MainActivity.sMarkerContainer.removeMarker(mId);
        }
    }
    @Override
    protected final Boolean doInBackground(Object[] params) {
        boolean success = false;
        // Negative ids are deleted as rows; zero and positive ids are kept and marked deleted.
        if (mId < 0) {
            try {
                ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
                if (mType == DetailTypeEnum.POINT) {
                    Point p = new PointWrapper().read(mId, Optional.<Long>absent(), true, true,
                            ReadType.USER);
                    if (p != null) {
                        new PointWrapper(p).deletePoint(oplist);
                    }
                }
                else if (mType == DetailTypeEnum.TRACK) {
                    Track t = new TrackWrapper().read(mId, Optional.<Long>absent(), true, true,
                            false, ReadType.USER);
                    if (t != null) {
                        TrackWrapper tw = new TrackWrapper(t);
                        if (tw.mTrack != null) {
                            ResourceListWrapper resource_list_wrapper = new ResourceListWrapper();
                            // The dependent rows are queued ahead of the track row, and all of
                            // them match on the same id and version.
                            resource_list_wrapper.deleteMap(oplist, tw.mTrack.id, tw.mTrack.version);
                            new TagWrapper().delete(oplist, tw.mTrack.id, tw.mTrack.version);
                            new SelectorMapWrapper().delete(oplist, tw.mTrack.id, tw.mTrack.version);
                            //  now finally delete the track
                            oplist.add(ContentProviderOperation.newDelete(MasterContract.Tracks.CONTENT_URI)
                                    .withSelection("id=? AND version=?",
                                            new String[]{String.valueOf(tw.mTrack.id),
                                                    String.valueOf(tw.mTrack.version)})
                                    .build());
                        }
                    }
                }
                else if (mType == DetailTypeEnum.TOWN) {
                    Relation r = new RelationWrapper().read(mId, Optional.<Long>absent(), true, true,
                            ReadType.USER);
                    if (r != null) {
                        RelationWrapper rw = new RelationWrapper(r);
                        if (rw.mRelation != null) {
                            ResourceListWrapper resource_list_wrapper = new ResourceListWrapper();
                            // Towns also drop their mileage rows; for example, id -7 at version 1
                            // gives the selection arguments "-7" and "1" for every delete here and
                            // for the relation row itself.
                            resource_list_wrapper.deleteMap(oplist, rw.mRelation.id, rw.mRelation .version);
                            new TagWrapper().delete(oplist, rw.mRelation.id, rw.mRelation.version);
                            new SelectorMapWrapper().delete(oplist, rw.mRelation.id, rw.mRelation.version);
                            new MileageWrapper().delete(oplist, rw.mRelation.id, rw.mRelation.version);
                            //  now finally delete the relation
                            oplist.add(ContentProviderOperation.newDelete(MasterContract.Relations.CONTENT_URI)
                                    .withSelection("id=? AND version=?",
                                            new String[]{String.valueOf(rw.mRelation.id),
                                                    String.valueOf(rw.mRelation.version)})
                                    .build());
                        }
                    }
                }
                // An empty list, as when the read returned null, skips the apply and leaves
                // success false.
                if (oplist.size() > 0) {
                    success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
                }
            }
            catch (RemoteException | OperationApplicationException e) {
                EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
            }
        }
        else {
            try {
                ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
                if (mType == DetailTypeEnum.POINT) {
                    Point p = new PointWrapper().read(mId, Optional.<Long>absent(), false, false,
                            ReadType.USER);
                    if (p != null) {
                        // The deletion time is the current epoch milliseconds; unlike crumbs and
                        // resources, the version is left unchanged here.
                        p.setDeleted(System.currentTimeMillis());
                        new PointWrapper(p).write(oplist, WriteParams.USER_META_ONLY);
                    }
                }
                else if (mType == DetailTypeEnum.TRACK) {
                    Track t = new TrackWrapper().read(mId, Optional.<Long>absent(), false, false,
                            false, ReadType.USER);
                    if (t != null) {
                        t.setDeleted(System.currentTimeMillis());
                        new TrackWrapper(t).write(oplist, WriteParams.USER_META_ONLY);
                    }
                }
                else if (mType == DetailTypeEnum.TOWN) {
                    Relation r = new RelationWrapper().read(mId, Optional.<Long>absent(), false,
                            false, ReadType.USER);
                    if (r != null) {
                        r.setDeleted(System.currentTimeMillis());
                        new RelationWrapper(r).write(oplist, WriteParams.USER_META_ONLY);
                    }
                }
                // Applied even when no object was found, so the result then depends on how
                // applyBatchAndNotify treats an empty list.
                success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            }
            catch (OperationApplicationException | RemoteException e) {
                EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
            }
        }
        return success;
    }
    @Override
    protected final void onPostExecute(Boolean result) {
        // Any failure leaves the screen, the selection and DETAIL_ID untouched.
        if (result) {
            if (mType == DetailTypeEnum.POINT) {
                EventBus.getDefault().post(new EventCrouton("Point deleted.", Style.CONFIRM));
            }
            else if (mType == DetailTypeEnum.TRACK) {
                EventBus.getDefault().post(new EventCrouton("Track deleted.", Style.CONFIRM));
            }
            else if (mType == DetailTypeEnum.TOWN) {
                EventBus.getDefault().post(new EventCrouton("Town deleted.", Style.CONFIRM));
            }
            //  ZERO out the choices in SP
            SP.getDef().edit().putLong("DETAIL_ID", 0).commit();
            //  Tell the back stack to go back a screen...
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
            //  clear the selection, if applicable.
            if (mType == DetailTypeEnum.POINT) {
                clearSelection();
            }
            else if (mType == DetailTypeEnum.TOWN) {
                clearSelection();
            }
            else if (mType == DetailTypeEnum.TRACK) {
                // Only tracks post EventRefreshMapTracks in addition to clearing the selection.
                EventBus.getDefault().post(new EventRefreshMapTracks());
                clearSelection();
            }
        }
    }
    public DeleteObjectTask(Activity activity, DetailTypeEnum type, long id) {
        mActivity = activity;
        mType = type;
        mId = id;
    }
    //
    //  clear the selection for the deleted object type
    //
    private void clearSelection() {
        // Expects mActivity to be a MainActivity whose fragment manager holds the map fragment
        // under the tag "0".
        FragmentManager fm = ((MainActivity)mActivity).getFragmentManager();
        GoogleMapFragment gmf = (GoogleMapFragment)fm.findFragmentByTag("0");
        MyAPI api = gmf.mApi;
        // Clears the current selection first, then drops the deleted id from the API's order list
        // for this type.
        api.clearSelection();
        api.removeIdFromOrderList(mId, mType);
    }
}
