package com.taldatra.app.util.Events;

/**
 * Invalidates the current map tiles.
 */
public final class EventInvalidateCurrentTiles {
    /**
     * No state; receivers act on the event type alone, nothing more.
     */
    public EventInvalidateCurrentTiles() {
        // intentionally empty
    }
}
