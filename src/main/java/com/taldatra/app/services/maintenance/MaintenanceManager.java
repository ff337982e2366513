/*
 * Runs a one-off background upgrade of map storage on its own thread and reflects its progress in
 * an ongoing notification. The owning Service creates the manager, calls startManage to launch
 * run, and calls stopManage to stop the service. The state lives in shared preferences under
 * MAP_MAINTENANCE_STATE: run writes it as work proceeds, and the static updateNotification reads
 * it to choose the text and buttons. For every offline overlay of every offline map layer, run
 * asks each tile data source to move its tiles to the file system. The outcome is ERROR if any
 * move fails and COMPLETED otherwise.
 */
package com.taldatra.app.services.maintenance;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.mapping.tiles.TileDataSource;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MaintenanceManager extends Thread {
    private AtomicBoolean mIsRunning = new AtomicBoolean();

    /**
     * Static, so one builder is shared by every instance and by the static updateNotification.
     * Each constructor call re-applies the same base settings to it.
     */
    private static final NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(MyApplication.getInstance());
    private Service mContext;


    /**
     * Sets an indeterminate progress bar, an ongoing (non-dismissable) flag and max priority. The
     * builder keeps these for every later build in updateNotification.
     */
    MaintenanceManager(Service context) {
        mBuilder.setProgress(100, 0, true)
                .setContentTitle("TaldaTra")
                .setSmallIcon(R.drawable.houndsmall_issease)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setOngoing(true);

        // Starts false so that startManage's compareAndSet(false, true) succeeds once.
        mIsRunning.set(false);

        mContext = context;
    }

    /**
     * A Thread can only be started from NEW, so only the first call can launch run. The
     * compareAndSet also keeps a second caller from calling start twice.
     */
    final synchronized void startManage() {
        if (this.getState() == State.NEW) {
            if (mIsRunning.compareAndSet(false, true)) {
                start();
            }
        }
    }

    /**
     * Stops the owning service only if the manager had been started. A repeat call finds the flag
     * already false and does nothing.
     */
    final synchronized void stopManage() {
        if (mIsRunning.compareAndSet(true, false)) {
            mContext.stopSelf();
        }
    }

    /**
     * The stored state decides the work. PAUSED skips everything. Low free space returns with the
     * state unchanged. Otherwise tiles are moved and the final state is written.
     */
    public final void run() {
        super.run();
        // While we may come in here with a couple different states, we
        // always want to post the notification.
        this.updateNotification();
        MapMaintenanceState mmState = MapMaintenanceState.findByValue(
                SP.getDef().getInt("MAP_MAINTENANCE_STATE",
                        MapMaintenanceState.NOT_PERFORMED));
        // Never restart if user told us to pause.
        if (mmState != MapMaintenanceState.PAUSED) {
            // 500 * 1048576 is 524,288,000 bytes, which still fits in an int. Returning here
            // leaves the stored state and the already posted notification as they were.
            if (Mounts.getBytesAvailableOnMount(Mounts.getRoot()) < 500 * 1048576) {
                // Require at least 500MB free on the device.
                return;
            }
            // An already COMPLETED run still moves tiles again but is not shown as in progress.
            if (mmState != MapMaintenanceState.COMPLETED) {
                // Mark the maintenance as in progress.
                SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE",
                        MapMaintenanceState.IN_PROGRESS).apply();
                updateNotification();
            }
            // Stays true once any overlay fails, so COMPLETED is never written over ERROR,
            // although the remaining layers are still processed.
            boolean anyFailed = false;
            // Go through all map layers.
            for (MapLayer mapLayer : SP.getDef().getMapLayerList()) {
                if (mapLayer instanceof OfflineMapLayer) {
                    OfflineMapLayer oml = (OfflineMapLayer) mapLayer;
                    // For each one of these, do the move function in the
                    // tileprovider
                    // component
                    for (OfflineOverlayLayer ool : oml.mOfflineOverlayLayers) {
                        Map<?, TileDataSource> tdsMap = MainActivity
                                .getMapTileProvider(ool).sTileDataSources;
                        boolean allMoved = true;
                        // Because of the short-circuiting &&, once one data source returns false
                        // the remaining sources of this overlay are not asked to move their tiles.
                        for (TileDataSource tds : tdsMap.values()) {
                            allMoved = allMoved && tds.moveAllTilesToFileSystem();
                        }
                        if (!allMoved) {
                            // Some tiles could not be moved to the file system.
                            anyFailed = true;
                            // ERROR is written as soon as an overlay fails, and the notification
                            // switches to the error text right away.
                            SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE",
                                    MapMaintenanceState.ERROR).apply();
                            updateNotification();
                        }
                    }
                }
            }
            if (!anyFailed) {
                SP.getDef().edit().putInt("MAP_MAINTENANCE_STATE",
                        MapMaintenanceState.COMPLETED).apply();
                updateNotification();
            }
        }
    }

    /**
     * Rebuilds the notification from the stored state. NOT_PERFORMED, COMPLETED and ABORTED remove
     * it. IN_PROGRESS adds Pause and PAUSED adds Resume. IN_PROGRESS, ERROR and PAUSED also get
     * Abort. The chosen actions are sent as broadcasts.
     */
    public static void updateNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) MyApplication.getInstance().
                        getSystemService(Context.NOTIFICATION_SERVICE);

        MapMaintenanceState mmState = MapMaintenanceState.findByValue(
                SP.getDef().getInt("MAP_MAINTENANCE_STATE",
                        MapMaintenanceState.NOT_PERFORMED.mValue));

        // The builder is shared and static, so its action list is cleared first. Otherwise buttons
        // from earlier calls would pile up.
        mBuilder.mActions = new ArrayList<NotificationCompat.Action>();
        if (mmState == MapMaintenanceState.NOT_PERFORMED ||
                mmState == MapMaintenanceState.COMPLETED ||
                mmState == MapMaintenanceState.ABORTED) {
            // If we're not in progress, then we should just remove the
            // notification box and short-circuit.
            if (mNotificationManager != null) {
                // Uses the same id 3 that notify posts under, so this removes the earlier
                // notification.
                mNotificationManager.cancel(3);
            }
            return;
        }
        if (mmState == MapMaintenanceState.IN_PROGRESS) {
            mBuilder.setContentText("Upgrading map database ...");
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.taldatra.app.MAINTENANCE_PAUSE");
            PendingIntent pendingIntentPause = PendingIntent.getBroadcast(MyApplication.getInstance(),
                    12351, bcIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action notificationActionPause = new NotificationCompat.Action
                    .Builder(R.drawable.ic_action_pause,
                    "Pause", pendingIntentPause).build();
            mBuilder.addAction(notificationActionPause);
        } else if (mmState == MapMaintenanceState.ERROR) {
            mBuilder.setContentText("Encountered error during upgrade. SD card removed?");
        } else if (mmState == MapMaintenanceState.PAUSED) {
            mBuilder.setContentText("Map upgrade paused ...");
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.taldatra.app.MAINTENANCE_RESUME");
            PendingIntent pendingIntentResume = PendingIntent.getBroadcast(MyApplication.getInstance(),
                    12342, bcIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action notificationActionResume = new NotificationCompat.Action
                    .Builder(R.drawable.ic_action_play,
                    "Resume", pendingIntentResume).build();
            mBuilder.addAction(notificationActionResume);
        }

        // Reached only for IN_PROGRESS, ERROR and PAUSED, since the other states returned above.
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.taldatra.app.MAINTENANCE_ABORT");
        PendingIntent pendingIntentAbort = PendingIntent.getBroadcast(MyApplication.getInstance(),
                12342, bcIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action notificationActionAbort = new NotificationCompat.Action
                .Builder(R.drawable.alerts_and_states_error,
                "Abort", pendingIntentAbort).build();
        mBuilder.addAction(notificationActionAbort);

        // Posting again under id 3 replaces the previous notification instead of adding a new one.
        mNotificationManager.notify(3, mBuilder.build());
    }
}
