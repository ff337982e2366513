/*
 * Resets the locally stored user sync position when switching trails, then resets the app state
 * that depends on it. In the background, the sync table's max_changeset_id is set to 0 for the
 * USER datatype inside a transaction. On the UI thread, onPostExecute marks initial sync as
 * NOT_STARTED and posts a map reset and a sticky GPS SEARCHING state. It also turns off simulated
 * location, sends LocationService an intent, closes the dialogs and confirms the trail selection.
 * Last, it schedules a sync refresh five seconds later.
 */
package com.taldatra.app.asynctasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.intro.IabActivity;
import com.taldatra.app.services.location.GpsState;
import com.taldatra.app.services.location.LocationService;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventResetMapWithNewTrail;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Selector;

import org.greenrobot.eventbus.EventBus;

import com.taldatra.app.services.sync.SyncUtils;

public final class NukeDatabaseTask extends ThreadPoolAsyncTask {
    private final Selector mSelector;
    private final DialogInterface mDialog;
    /**
     * Set only in onPreExecute when the host is a MainActivity; otherwise it stays null, and
     * onPostExecute's null check covers that.
     */
    private ProgressDialog mProgressDialog;
    private final IabActivity mIabActivity;
    public NukeDatabaseTask(DialogInterface dialog, IabActivity iabActivity, Selector selector)
    {
        mDialog = dialog;
        mIabActivity = iabActivity;
        mSelector = selector;
    }
    @Override protected final void onPreExecute() {
        // Only a MainActivity host gets a progress dialog; other IabActivity hosts switch without
        // one.
        if (mIabActivity instanceof MainActivity)
        {
            mProgressDialog = new ProgressDialog(mIabActivity.getActivity());
            mProgressDialog.setMessage("Switching trails ...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
            // Not cancelable, so the back button cannot dismiss it while the reset is running.
            mProgressDialog.setCancelable(false);
        }
    }
    @Override protected final Boolean doInBackground(Object ... params)
    {
        return resetUserSyncState();
    }
    private static Boolean resetUserSyncState() {
        // Gets the provider's own helper through getLocalContentProvider, which returns it only
        // when the provider runs in this process.
        final MasterProvider mp = (MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        SQLiteDatabase db = mp.myOpenHelper.getWritableDatabase();
        // Non-exclusive (IMMEDIATE) mode lets other connections keep reading while this update
        // holds the write lock.
        db.beginTransactionNonExclusive();
        try {
            // Targets only the row(s) whose datatype equals Datatype.USER.value; rows for other
            // datatypes keep their changeset id.
            final String whereclause = "UPDATE sync SET max_changeset_id=0 WHERE datatype=" + Datatype.USER.value;
            db.execSQL(whereclause);
            // If execSQL throws, this line is skipped, so endTransaction rolls the update back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return true;
    }
    @Override protected final void onPostExecute(Object result)
    {
        // commit() writes synchronously, so later readers see NOT_STARTED before the events below
        // are handled.
        SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED).commit();
        EventBus.getDefault().post(new EventResetMapWithNewTrail());
        //also force a reset of gps state
        EventBus.getDefault().postSticky(GpsState.SEARCHING);
        // Simulated location is switched off before LocationService is started with the new
        // intent.
        SP.getDef().edit().putBoolean("SIMULATING_LOCATION_ONOFF", false).apply();
        Intent i = new Intent(MyApplication.getInstance(), LocationService.class);
        i.putExtra("type", 4);
        MyApplication.getInstance().startService(i);


        // Dismissed only if it was created and is still showing; the field is cleared afterwards.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mDialog != null)
            mDialog .cancel();
        // Runs after both dialogs are gone, so the host continues the trail switch with the UI
        // cleared.
        if (mIabActivity != null)
        {
            mIabActivity.trailSelectionConfirmed();
        }
        // sUiHandler is static and may be null; in that case no sync refresh is scheduled from
        // here.
        if (MainActivity.sUiHandler != null)
            MainActivity.sUiHandler.postDelayed(new Runnable(){public final void run(){SyncUtils.TriggerRefresh();}}, 5000);
    }
}
