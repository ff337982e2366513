/*
 * Handles the pause, resume and abort actions for the initial sync by storing the matching
 * InitialSyncState under INITIAL_SYNC_STATE. Resume stores RUNNING before it calls
 * SyncUtils.TriggerRefresh.
 */
package com.taldatra.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatra.app.services.sync.SyncManager;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;

public class SyncNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.taldatra.app.PAUSE".equals(action)) {

            SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.PAUSED).commit();

        } else if ("com.taldatra.app.RESUME".equals(action)) {

            SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.RUNNING).commit();

            SyncUtils.TriggerRefresh();

        } else if ("com.taldatra.app.ABORT".equals(action)) {

            SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.ABORTED).commit();

        }

        // The sync notification is refreshed for every action, including an unrecognized one, so
        // it reflects the stored state.
        SyncManager.updateSyncNotification();
    }
}
