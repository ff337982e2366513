/*
 * Carries a point id and its optional version. The only constructor always sets
 * mDisableOrganizeBackstack to false.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;

public class EventShowOnElevProfile {
    public final long mId;
    public final Optional<Long> mVersion;
    private final boolean mDisableOrganizeBackstack;

    public EventShowOnElevProfile(final long pointId, final Optional<Long> pointVersion) {
        mId = pointId;
        mVersion = pointVersion;
        mDisableOrganizeBackstack = false;
    }
}
