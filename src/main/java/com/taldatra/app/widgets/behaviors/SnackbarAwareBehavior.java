/*
 * Lifts the child by the part of a Snackbar that is on screen, so the child stays just above it
 * while it slides. layoutDependsOn marks each SnackbarLayout as a dependency, and
 * CoordinatorLayout then calls onDependentViewChanged each time that snackbar moves or resizes.
 */
package com.taldatra.app.widgets.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SnackbarAwareBehavior extends CoordinatorLayout.Behavior {
    public SnackbarAwareBehavior() {
        super();
    }

    public SnackbarAwareBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent,
                                         View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    /**
     * The offset is min(0, translationY - height): a 48 px snackbar fully shown (translation 0)
     * gives -48, halfway out (translation 20) gives -28, and at 48 or more gives 0. The child must
     * be a ViewGroup or the cast throws.
     */
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent,
                                                View child, View dependency) {
        ((ViewGroup) child).setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        // Returning true tells the coordinator that the child's position changed.
        return true;
    }
}
