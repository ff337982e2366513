/*
 * Hosts the logger as a started, unbound service. onCreate builds the SSLManager, and a start
 * intent whose "type" extra is 0 stops location updates, signal listening and the service itself.
 */
package com.taldatra.app.services.signalstrengthlogger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;

public class SSLService extends Service {
    private SSLManager mManager = null;
    @Override public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override public void onCreate() {
        mManager = new SSLManager(this);
    }

    @Override public int onStartCommand( Intent intent, int flags, int startId ) {
        // A START_STICKY restart may deliver a null intent, which leaves logging running; a
        // missing or other type does the same.
        if (intent != null) {
            switch (intent.getIntExtra("type", -1)) {
                case 0: // stop logging
                    mManager.mRequestingLocationUpdates = false;
                    mManager.mGoogleApiClient.disconnect();
                    mManager.mTelephonyManager.listen(mManager.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    mManager.mContext.stopSelf();
                    break;

                default:
                    break;
            }
        }

        return START_STICKY;
    }
}
