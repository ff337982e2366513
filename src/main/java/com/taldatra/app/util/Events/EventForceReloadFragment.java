package com.taldatra.app.util.Events;

import java.util.List;

/**
 * Force a reload of a fragment.
 */
public final class EventForceReloadFragment {
    public final int mWhich;
    private final List<Integer> mLoaderIdList;

    /**
     * @param which the fragment to reload
     * @param loaderIdList The loaders used by the fragment
     */
    public EventForceReloadFragment(final int which, final List<Integer> loaderIdList) {
        mWhich = which;
        mLoaderIdList = loaderIdList;
    }
}
