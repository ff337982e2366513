/*
 * Moves the app's data directory to a new location on a worker thread, then restarts the app so it
 * uses the new location. The progress dialog lives in the settings fragment's
 * mMoveToSDCardProgressDialog field. onPreExecute creates it if needed and shows it, and
 * onPostExecute dismisses it and clears the field. If the copy succeeds, the new root is saved
 * under STORAGE_ROOT, an alarm relaunches MainActivity about 300 ms later, and the process exits.
 * If the copy fails, an alert crouton is posted and the storage spinner is set back to the mount
 * that matches the current root.
 */
package com.taldatra.app.asynctasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.filesystem.MountPoint;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.SettingsFragment;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class MoveAppDataTask extends ThreadPoolAsyncTask {
    /**
     * Source and destination directories; mTo becomes the saved storage root only after a
     * successful copy.
     */
    private final File mFrom, mTo;
    private final SettingsFragment mSettingsFragment;
    /**
     * Dialog that started the move; it may be null and is cancelled whatever the outcome.
     */
    private final DialogInterface mDialog;
    /**
     * Only touched on failure, to put the selection back on the mount still in use.
     */
    private final Spinner mStorageDirSpinner;
    public MoveAppDataTask(File from, File to, SettingsFragment settings_fragment, DialogInterface dialog, Spinner storage_dir_spinner)
    {
        mFrom = from;
        mTo = to;
        mSettingsFragment = settings_fragment;
        mDialog = dialog;
        mStorageDirSpinner = storage_dir_spinner;
    }
    @Override protected final void onPreExecute() {
        // The dialog is kept on the fragment rather than on this task, so an existing one is shown
        // again instead of a second one being created.
        if (mSettingsFragment.mMoveToSDCardProgressDialog == null)
        {
            mSettingsFragment.mMoveToSDCardProgressDialog = new ProgressDialog(mSettingsFragment.getActivity());
            mSettingsFragment.mMoveToSDCardProgressDialog.setMessage("Moving data. Do not stop the app. App will restart once complete ...");
            mSettingsFragment.mMoveToSDCardProgressDialog.setIndeterminate(true);
        }
        mSettingsFragment.mMoveToSDCardProgressDialog.show();
    }
    @Override protected final Boolean doInBackground(Object ... params)
    {
        return moveData();
    }
    @Override protected final void onPostExecute(Object result)
    {
        Boolean success = (Boolean) result;

        // Nulling the field after dismissing makes the next task's onPreExecute build a fresh
        // dialog.
        if (mSettingsFragment.mMoveToSDCardProgressDialog != null && mSettingsFragment.mMoveToSDCardProgressDialog.isShowing())
        {
            mSettingsFragment.mMoveToSDCardProgressDialog.dismiss();
            mSettingsFragment.mMoveToSDCardProgressDialog = null;
        }
        if (mDialog != null)
            mDialog .cancel();
        if (! success)
        {
            EventBus.getDefault().post((new EventCrouton("Failed to move data, reverted ...", Style.ALERT)));
            List<MountPoint> mp = Mounts.getAllMounts(MyApplication.getInstance().getApplicationContext());
            int selection = -1;
            final String current_loc = Mounts.getRoot();
            // Keeps the last index whose mount path equals the current root, and -1 if none
            // matches. With mounts [/a, /b] and root /b, selection ends as 1.
            for (int i=0;i<mp.size();i++)
            {
                if (mp.get(i).path.equals(current_loc))
                    selection = i;
            }
            mStorageDirSpinner.setSelection(selection, false);
            return;
        }
        else {
            // commit() writes synchronously, so the new root is on disk before System.exit below
            // kills the process.
            SP.getDef().edit().putString("STORAGE_ROOT", mTo.getAbsolutePath()).commit();
        }
        Intent i = new Intent(MyApplication.getInstance(), MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(MyApplication.getInstance(),
                12341, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm 300 ms from now relaunches MainActivity after the process has exited; RTC
        // does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, intent);

        mSettingsFragment.getActivity().finish();
        // Ends the whole process, so the relaunched app starts over and reads the new
        // STORAGE_ROOT.
        System.exit(0);
    }
    /**
     * Copies first and deletes the source only after the whole copy finishes without IOException.
     * On failure it removes the partial destination, so the source stays complete. During the copy
     * the data exists in both places.
     */
    private Boolean moveData()
    {
        try {
            Utils.copyDirectory(mFrom, mTo);
        } catch (IOException e) {
            Utils.deleteFileOrDirectory(mTo);
            return false;
        }
        Utils.deleteFileOrDirectory(mFrom);
        return true;
    }
}
