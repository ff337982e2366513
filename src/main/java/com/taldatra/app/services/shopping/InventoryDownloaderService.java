/*
 * Runs the shop inventory download when the service is started with the int extra "type" set to 0.
 * Any other or missing type, or a null intent, does nothing.
 */
package com.taldatra.app.services.shopping;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InventoryDownloaderService extends Service {
    private InventoryDownloaderManager mManager = null;

    @Override public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override public void onCreate() {
        // One manager is made per service instance and is reused by every start command.
        mManager = new InventoryDownloaderManager(this);
    }

    @Override public int onStartCommand( Intent intent, int flags, int startId ) {
        if (intent != null) {
            switch (intent.getIntExtra("type", -1)) {
                case 0: // download the shop's inventory
                    mManager.downloadInventory();
                    break;

                default:
                    break;
            }
        }

        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }
}
