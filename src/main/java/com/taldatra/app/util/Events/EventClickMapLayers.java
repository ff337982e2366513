package com.taldatra.app.util.Events;

/**
 * Fire this when the user clicks the map layers button.
 */
public final class EventClickMapLayers {
    /**
     * No state; any instance is equivalent to any other one.
     */
    public EventClickMapLayers() {
    }
}
