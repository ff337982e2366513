package com.taldatra.app.util.Events;

/**
 * Fire this event to move to the previous page in the PDF window
 */
public final class EventPdfPreviousPage {
    /**
     * No fields; the class type alone carries the page request.
     */
    public EventPdfPreviousPage() {
    }
}
