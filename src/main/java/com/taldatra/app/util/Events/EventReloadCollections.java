package com.taldatra.app.util.Events;

/**
 * An event to trigger reload of user-managed collections.
 */
public final class EventReloadCollections {
    /**
     * No state; every instance requests the same collections reload.
     */
    public EventReloadCollections() {}
}
