package com.taldatra.app.util.Events;

/**
 * A search has been triggered
 */
public final class EventSearch {
    public final int mFragmentNumber;

    /**
     * Fragment number stored unchecked; any int value is accepted here.
     */
    public EventSearch(int fragmentNumber) {
        mFragmentNumber = fragmentNumber;
    }
}
