/*
 * Immutable record of one back-stack position: which fragment, its level, and an optional detail
 * type with optional object id and version. The constructor always leaves the resource id and
 * version absent. toString shows only the fragment and level, not the optional fields.
 */
package com.taldatra.app.activity.backstack;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

public final class BackStackEntry {
    public final int mWhichFragment;
    public final int mFragmentLevel;

    public final Optional<DetailTypeEnum> mDetailType;
    private final Optional<Long> mResource_id;
    private final Optional<Long> mResource_version;

    public final Optional<Long> mObject_id;
    public final Optional<Long> mObject_version;

    public BackStackEntry(final int whichFragment, final int fragmentLevel,
                          final Optional<DetailTypeEnum> detailType, final Optional<Long> object_id, final Optional<Long> object_version) {
        mWhichFragment = whichFragment;
        mFragmentLevel = fragmentLevel;
        mDetailType = detailType;
        mObject_id = object_id;
        mObject_version = object_version;

        // The constructor takes no resource values, so these two are always absent.
        mResource_id = Optional.absent();
        mResource_version = Optional.absent();
    }

    @Override
    public final String toString() {
        return "whichFragment=" + mWhichFragment + " fragmentLevel=" + mFragmentLevel;
    }
}
