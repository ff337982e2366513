package com.taldatra.app.util.Events;

public final class EventRefreshVersionsPopup {
    /**
     * Not final, so receivers could change the id after posting.
     */
    public long mId;

    /**
     *
     * @param id The id of the object whose versions are shown
     */
    public EventRefreshVersionsPopup(final long id) {
        mId = id;
    }
}
