package com.taldatra.app.util.Events;

/**
 * Fire this event to turn a loader on or off.
 */
public final class EventLoaderStatus {
    private final int mLoaderId;
    private final boolean mOnOff;

    /**
     * The loader id is stored without checking that such a loader exists.
     */
    public EventLoaderStatus(final int loaderId, final boolean onOff) {
        mLoaderId = loaderId;
        mOnOff = onOff;
    }
}
