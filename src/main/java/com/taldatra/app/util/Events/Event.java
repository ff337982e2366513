package com.taldatra.app.util.Events;

/**
 * Marker interface for event classes.
 */
public interface Event {
}
