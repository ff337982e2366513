package com.taldatra.app.util.Events;

/**
 * Fired when a collection is clicked.
 */
public class EventCollectionClicked {
    /**
     * Boxed Long, so the id may be null; check before unboxing.
     */
    public final Long mCollectionId;

    public EventCollectionClicked(Long collection_id) {
        mCollectionId = collection_id;
    }
}
