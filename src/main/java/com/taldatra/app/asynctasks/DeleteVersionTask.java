/*
 * Deletes one version of an object shown in a versions-handling fragment, but only when the stored
 * row is still dirty and the version is the newest one for that id. doInBackground queries the
 * fragment's table through a raw-query URI on the master content provider and rejects the other
 * cases with alert croutons. Otherwise it hands the deletion to the fragment's
 * performDeleteVersion. On success the fragment's stored active version is reset to 0 and the
 * visible content is reloaded.
 */
package com.taldatra.app.asynctasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyAPI;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.app.fragments.handlers.SnackbarHandler;
import com.taldatra.app.fragments.handlers.VersionsHandler;
import com.taldatra.app.fragments.handlers.VersionsHandlingFragment;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class DeleteVersionTask extends ThreadPoolAsyncTask<Object, Void, Boolean> {
    private final Activity mActivity;
    /**
     * Supplies the table name, the delete itself and the preference key for the active version,
     * and for map and wiki fragments it is also the view to refresh.
     */
    private final VersionsHandlingFragment vhf;
    private final long mObject_id;
    private final long mObject_version;

    @Override
    protected final Boolean doInBackground(Object[] params) {
        return doInBackground();
    }
    @SuppressLint("CommitPrefEdits")
    @Override
    protected final void onPostExecute(Boolean result) {
        if (result) {
            VersionsHandler vh = vhf.getVersionsHandler();
            // The active-version preference key comes from the fragment held by the
            // VersionsHandler, and it is set to 0.
            SP.getDef().edit().putLong(vh.mVhf.getSPActiveVersion(), 0).commit();
            EventBus.getDefault().post(new EventCrouton("Version deleted.", Style.CONFIRM));
            if (mActivity != null) {
                if (vhf != null) {
                    if (vhf instanceof GoogleMapFragment) {
                        // For the map, the selected bottom sheet page is reloaded if there is one;
                        // for the wiki, its loader is restarted.
                        final MyBottomSheetPageBase page = (MyBottomSheetPageBase) ((MyAPI) vhf.getApi()).getSelectedPage();
                        if (page != null) {
                            page.reload();
                        }
                    }
                    else if (vhf instanceof WikiFragment) {
                        ((WikiFragment)vhf).restartLoader();
                    }

                    SnackbarHandler sh = MainActivity.getSnackbarHandler();
                    // Any open snackbar is dismissed and its reference cleared.
                    if (sh.mSnackbar != null) {
                        sh.mSnackbar.dismiss();
                        sh.mSnackbar = null;
                    }
                }
            }
        }
    }
    public DeleteVersionTask(Activity activity, VersionsHandlingFragment vhf,
            long object_id, long object_version) {
        mActivity = activity;
        this.vhf = vhf;
        mObject_id = object_id;
        mObject_version = object_version;
    }
    private Boolean doInBackground() {
        long dirty = 0;
        long maxversion = 0;
        // Asks for one aggregate row per object id: a dirty value and the highest version stored
        // for that id.
        String sql = "SELECT dirty, MAX(version) maxversion FROM "
                + vhf.getCanonicalTableName()
                + " WHERE id=" + mObject_id;
        Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
            // With a null or empty cursor both values stay 0, so the task refuses with the
            // uploaded message.
            if (c != null) {
                if (c.moveToFirst()) {
                    dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                    maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
                }
            }
        }
        boolean success = false;
        // A dirty value of 0 is treated as uploaded, and such versions can only be edited.
        if (dirty == 0) {
            EventBus.getDefault().post(
                    new EventCrouton("This version was uploaded and can only be edited, not deleted.",
                            Style.ALERT));
        }
        else if (mObject_version != maxversion) {
            // For example, with versions 1 to 3 stored, asking to delete 2 finds maxversion 3 and
            // is refused, while asking for 3 proceeds.
            EventBus.getDefault().post(new EventCrouton("Only the latest version can be deleted.", Style.ALERT));
        }
        else {
            try {
                // Success is whatever the fragment reports; exceptions become an alert and leave
                // it false.
                success = vhf.performDeleteVersion(mObject_id, mObject_version);
            }
            catch (RemoteException | OperationApplicationException e) {
                EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
            }
        }
        return success;
    }
}
