/*
 * Carries one int state; the field is not final, so holders can overwrite it.
 */
package com.taldatra.app.util.Events;

public final class EventBottomSheetViewPagerScrollState {
    public int mState;

    public EventBottomSheetViewPagerScrollState(final int state) {
        mState = state;
    }
}
