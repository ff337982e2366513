package com.taldatra.app.util.Events;

/**
 * Broadcast event to force the FABs to the given state
 */
public final class EventForceFabToState {
    /**
     * The constructor parameter is named rotation, but its value is stored unchanged here.
     */
    public final int mState;

    public EventForceFabToState(final int rotation) {
        mState = rotation;
    }
}
