// Stand-in for Google Play Services (analytics): Google Analytics. Nothing is sent anywhere:
// each Tracker keeps the hits it is given.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {}

    /**
     * The context is ignored here, unlike Play Services, which sets up the instance with it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker configured by the given xml resource (its settings are not read here). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
