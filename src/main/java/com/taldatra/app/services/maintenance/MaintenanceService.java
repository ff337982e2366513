package com.taldatra.app.services.maintenance;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the map-database maintenance ({@link MaintenanceManager}) in the background.
 * Intent extra "type": 0 = start it (again, if an earlier run has ended).
 */
public class MaintenanceService extends Service {
    private MaintenanceManager mManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("type", -1) == 0) {
            if (mManager == null || mManager.getState() == Thread.State.TERMINATED) {
                mManager = new MaintenanceManager(this);
            }
            mManager.startManage();
        }

        return START_STICKY;
    }
}
