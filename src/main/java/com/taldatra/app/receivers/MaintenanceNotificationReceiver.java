/*
 * Handles the pause, resume and abort actions for map maintenance by writing the matching
 * MapMaintenanceState under MAP_MAINTENANCE_STATE. Resume also calls
 * MaintenanceActivity.startService, and only after the new state has been stored.
 */
package com.taldatra.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatra.app.intro.MaintenanceActivity;
import com.taldatra.app.services.maintenance.MaintenanceManager;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;

public class MaintenanceNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.taldatra.app.MAINTENANCE_PAUSE".equals(action)) {

            SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.PAUSED).commit();

        } else if ("com.taldatra.app.MAINTENANCE_RESUME".equals(action)) {

            SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.IN_PROGRESS).commit();

            MaintenanceActivity.startService();

        } else if ("com.taldatra.app.MAINTENANCE_ABORT".equals(action)) {

            SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.ABORTED).commit();

        }

        // Any action, including one that is not recognized, still refreshes the notification so it
        // shows the current stored state.
        MaintenanceManager.updateNotification();
    }
}
