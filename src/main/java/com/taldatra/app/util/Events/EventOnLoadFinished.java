package com.taldatra.app.util.Events;

import android.content.Loader;

import com.taldatra.app.util.DependentEvent;

/**
 * Carries the loader and its loaded data, together with the event it depends on.
 *
 * @param <D> type of data to be carried by event
 */
public final class EventOnLoadFinished<D extends Object> implements DependentEvent, Event {
    public final Loader<D> mLoader;
    public final D mData;
    /**
     * The event this event depends on.
     */
    private final Event mDependency;

    /**
     * Keeps the loader beside its data so receivers can tell which loader finished; the dependency
     * is returned as given.
     */
    public EventOnLoadFinished(final Loader<D> loader, final D data, final Event dependency) {
        mLoader = loader;
        mData = data;
        mDependency = dependency;
    }

    @Override
    public final Event getDependency() {
        return mDependency;
    }
}
