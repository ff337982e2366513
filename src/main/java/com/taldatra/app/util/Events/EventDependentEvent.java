package com.taldatra.app.util.Events;

import com.taldatra.app.util.DependentEvent;

/**
 * Event carrying data and the event it depends on.
 *
 * @param <D> type of data to be carried by event
 */
public final class EventDependentEvent<D extends Object> implements DependentEvent, Event {
    public final D mData;
    /**
     * The event this event depends on.
     */
    private final Event mDependency;

    public EventDependentEvent(final D data, final Event dependency) {
        mData = data;
        mDependency = dependency;
    }

    @Override
    public final Event getDependency() {
        return mDependency;
    }
}
