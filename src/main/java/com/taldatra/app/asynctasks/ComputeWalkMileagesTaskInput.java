package com.taldatra.app.asynctasks;

import com.google.common.base.Optional;

public final class ComputeWalkMileagesTaskInput {
    final long mSelectorId;
    final long mStartTownId;
    final long mEndTownId;
    /** for a circular trail: absent or true to walk clockwise (up the mileage), false anti-clockwise */
    final Optional<Boolean> mDirection;

    public ComputeWalkMileagesTaskInput(final long selectorId, final long startTownId, final long endTownId,
                                        final Optional<Boolean> direction) {
        mSelectorId = selectorId;
        mStartTownId = startTownId;
        mEndTownId = endTownId;
        mDirection = direction;
    }
}
