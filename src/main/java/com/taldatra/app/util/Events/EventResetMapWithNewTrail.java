package com.taldatra.app.util.Events;

/**
 * Resets the map with a new trail.
 */
public final class EventResetMapWithNewTrail {
}
