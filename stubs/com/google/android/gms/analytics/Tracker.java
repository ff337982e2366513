// Stand-in for Google Play Services (analytics): a tracker that keeps the hits sent to it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mAdvertisingIdCollection = false;

    Tracker() {}

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Only stored; unlike Play Services, no hit sent here gains an advertising id.
        mAdvertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> params) {
        mHits.add(new HashMap<>(params));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
