package com.taldatra.app.util.Events;

/**
 * Notify the activity that options have updated.
 */
public final class EventInvalidateOptionsMenu {
}
