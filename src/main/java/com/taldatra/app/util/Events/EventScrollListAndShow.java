package com.taldatra.app.util.Events;

import com.google.common.base.Optional;

/**
 * Fire this event to scroll the list to this element and show it.
 */
public final class EventScrollListAndShow {
    public final int mFragment;
    public final long mId;
    public final Optional<Long> mVersion;

    public EventScrollListAndShow(final long id, final Optional<Long> version) {
        // Fragment is fixed at 1 for every instance; only id and version vary.
        mFragment = 1;
        mId = id;
        mVersion = version;
    }
}
