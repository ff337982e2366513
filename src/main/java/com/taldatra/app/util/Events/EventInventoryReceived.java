/*
 * Field-less signal object; receivers act on the class type alone.
 */
package com.taldatra.app.util.Events;

public final class EventInventoryReceived {
    @SuppressWarnings("unused")
    public EventInventoryReceived() {
    }
}
