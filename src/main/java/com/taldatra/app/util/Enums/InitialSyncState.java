/*
 * Enum of the stages of the initial sync, each holding an int code 0 to 6 that findByValue maps
 * back to the constant when a saved state is read.
 */
package com.taldatra.app.util.Enums;

public enum InitialSyncState implements EnumConverter<InitialSyncState> {
    NOT_STARTED(0),
    RUNNING(1),
    WAITING_FOR_NETWORK(2),
    PAUSED(3),
    ABORTED(4),
    COMPLETE(5),
    ON_HOLD_FOR_DB_MAINTENANCE(6);

    public final int mValue;
    private static ReverseEnumMap<InitialSyncState> mMap =
            new ReverseEnumMap<InitialSyncState>(InitialSyncState.class);

    private InitialSyncState(final int value) {
        mValue = value;
    }

    @Override
    public final int convert() {
        return mValue;
    }

    /**
     * Returns null for a code outside 0 to 6.
     */
    public static InitialSyncState findByValue(int val) {
        return mMap.get(val);
    }
}
