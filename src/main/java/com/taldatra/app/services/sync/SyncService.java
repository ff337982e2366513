package com.taldatra.app.services.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the sync with HAMP (SyncManager) in the background: type 0 syncs now, type 1 is the initial
 * sync of a newly picked trail. A request during a sync makes the sync run once more.
 */
public class SyncService extends Service {

    private static SyncManager mSyncManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("type", -1)) {
                case 0:
                case 1:
                    this.startManage();
                    break;

                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private synchronized void startManage() {
        if (mSyncManager == null || !mSyncManager.syncAgain()) {
            mSyncManager = new SyncManager(this);
            mSyncManager.startManage();
        }
    }
}
