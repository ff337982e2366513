/*
 * Wraps a single Android Intent in a public final field.
 */
package com.taldatra.app.util.Events;

import android.content.Intent;

public final class EventLaunchBrowser {
    public final Intent mIntent;

    public EventLaunchBrowser(final Intent intent) {
        mIntent = intent;
    }
}
