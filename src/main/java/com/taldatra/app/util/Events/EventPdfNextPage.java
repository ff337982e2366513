package com.taldatra.app.util.Events;

/**
 * Fire this event to move to the next page in the PDF window
 */
public final class EventPdfNextPage {
    /**
     * No fields; the class type alone carries the page request.
     */
    public EventPdfNextPage() {
    }
}
