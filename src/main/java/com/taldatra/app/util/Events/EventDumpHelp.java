package com.taldatra.app.util.Events;

/**
 * Fire this event to make the help fragment remove itself.
 */
public final class EventDumpHelp {
    /**
     * No fields, so every instance signals the same thing to receivers.
     */
    public EventDumpHelp() {
    }
}
