package com.taldatra.app.util.Events;

/**
 * Fire this event to reload photo meta after it was edited.
 */
public final class EventPhotoMetaEditReload {
    /**
     * No fields; the class type alone carries the reload request.
     */
    public EventPhotoMetaEditReload() {
    }
}
