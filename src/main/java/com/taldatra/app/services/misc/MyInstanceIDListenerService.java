/*
 * Starts GcmRegistrationService whenever the instance ID token is refreshed, so the new token is
 * fetched, stored and forwarded.
 */
package com.taldatra.app.services.misc;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegistrationService.class);
        startService(intent);
    }
}
