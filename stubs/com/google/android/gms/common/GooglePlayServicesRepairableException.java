// Stand-in for Google Play Services (common): thrown when Play Services needs the user's repair.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int mConnectionStatusCode;
    /**
     * Unlike Play Services, no getIntent hands this intent back.
     */
    private final Intent mIntent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
        mConnectionStatusCode = connectionStatusCode;
        mIntent = intent;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
