package com.taldatra.app.util.Events;

/**
 * Minutely timer tick.
 */
public final class EventMinutelyTimer {

    /**
     * No payload; every tick is a new instance of this type.
     */
    public EventMinutelyTimer() {}
}
