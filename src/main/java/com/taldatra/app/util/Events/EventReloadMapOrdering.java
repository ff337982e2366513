/*
 * Carries an optional pending active id, detail type and proxy id for reloading the map ordering.
 * Each of the three values is a Guava Optional, so consumers must check isPresent() before reading
 * it.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

/**
 * Reload the map ordering
 */
public final class EventReloadMapOrdering {
    public final Optional<Long> mPendingActiveId;
    public final Optional<DetailTypeEnum> mPendingDetailType;
    public final Optional<Long> mProxyId;

    /**
     * The pendingProxyId parameter is stored as mProxyId. The two Optional<Long> parameters share
     * a type, so swapping them at a call site compiles without error.
     */
    public EventReloadMapOrdering(final Optional<Long> pendingActiveId, final Optional<DetailTypeEnum> pendingDetailType,
                                  final Optional<Long> pendingProxyId) {
        mPendingActiveId = pendingActiveId;
        mPendingDetailType = pendingDetailType;
        mProxyId = pendingProxyId;
    }

    /**
     * Sets all three fields to absent, so a receiver sees no pending selection at all.
     */
    public EventReloadMapOrdering() {
        mPendingActiveId = Optional.absent();
        mPendingDetailType = Optional.absent();
        mProxyId = Optional.absent();
    }
}
