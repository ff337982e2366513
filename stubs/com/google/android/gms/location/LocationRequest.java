// Stand-in for Google Play Services (location): how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60 * 60 * 1000L;
    private long mFastestInterval = 10 * 60 * 1000L;
    private float mSmallestDisplacement = 0f;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Any int is kept; the real class throws IllegalArgumentException for an unknown priority, and
     * its setters reject negative values.
     */
    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        mSmallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
