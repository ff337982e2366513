/*
 * Carries a user id and display name in public fields, plus late6 and lone6 as private
 * Optional<Integer> values that may be absent.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;

public final class EventDetailUserReloadUser {
    public final long mUser_id;
    public final String mDisplayName;
    private final Optional<Integer> mLate6;
    private final Optional<Integer> mLone6;

    public EventDetailUserReloadUser(final long user_id, final String displayName,
                                     final Optional<Integer> late6, final Optional<Integer> lone6) {
        mUser_id = user_id;
        mDisplayName = displayName;
        mLate6 = late6;
        mLone6 = lone6;
    }
}
