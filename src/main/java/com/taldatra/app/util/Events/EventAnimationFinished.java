/*
 * Reports which animation finished as an int code. Because it implements Event, it can be passed
 * as the dependency of EventDependentEvent or EventOnLoadFinished.
 */
package com.taldatra.app.util.Events;

public final class EventAnimationFinished implements Event {
    /**
     * Int codes 1 to 3 for mAnimationType; the constructor does not check that a value is one of
     * them.
     */
    public static final class AnimationType {
        public static final int DRAWER = 1;
        public static final int FRAGMENT_ENTER = 2;
        public static final int FRAGMENT_EXIT = 3;
    }

    public final int mAnimationType;

    public EventAnimationFinished(final int animationType) {
        mAnimationType = animationType;
    }
}
