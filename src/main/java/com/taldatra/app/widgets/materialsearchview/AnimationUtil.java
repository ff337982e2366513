/*
 * Animates alpha on each view's ViewPropertyAnimator: fadeInView shows the view at alpha 0 and
 * raises it to 1, and fadeOutView lowers it to 0 before hiding it or handing visibility to the
 * caller's listener.
 */
package com.taldatra.app.widgets.materialsearchview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Fades the search view's parts in and out */
public final class AnimationUtil {

    public static final int ANIMATION_DURATION_SHORT = 150;

    /** Called when a fade out ends; returns true if it set the view's visibility itself */
    public interface OnAnimationEndListener {
        boolean onAnimationEnd(View view);
    }

    private AnimationUtil() {
    }

    public static void fadeInView(final View view, final int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    public static void fadeOutView(final View view, final int duration, final OnAnimationEndListener listener) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the listener so later animations on this view's shared animator do not
                // run it again, and resets alpha to 1 so a later setVisibility(VISIBLE) shows the
                // view.
                view.animate().setListener(null);
                view.setAlpha(1f);
                if (listener == null || !listener.onAnimationEnd(view)) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
