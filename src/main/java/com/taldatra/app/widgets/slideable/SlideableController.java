package com.taldatra.app.widgets.slideable;

import android.view.View;
import android.view.ViewTreeObserver;

final class SlideableController {

    // View being slid.
    View mView;

    SlideableController(View v) {
        mView = v;
    }

    // Used for slide animation.
    float xFraction = 0;

    /**
     * Cached on the first non-zero read and never refreshed, so a later resize keeps the old
     * width.
     */
    private float width = 0;

    public float getXfraction() {
        if (width == 0) {
            width = mView.getWidth();
        }

        // Before layout the width is 0, and 0 is returned instead of dividing. Example: x 150 on a
        // 300 px wide view gives 0.5.
        return width != 0 ? mView.getX() / width : 0;
    }

    ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * This attribute is used for sliding animation.
     * @param fraction offset of the view as a fraction of its width.
     */
    public void setXfraction(float fraction) {

        // Stored so a deferred retry applies the latest fraction requested, not the first one.
        xFraction = fraction;

        if (width == 0) {
            width = mView.getWidth();
        }

        // Sometimes width is still 0 after calling mView.getWidth();
        // retry once the view is about to be drawn.
        if (0 == width) {
            // Only one listener is registered; further calls before the draw only update
            // xFraction.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the retry runs once per registration.
                        mView.getViewTreeObserver()
                                .removeOnPreDrawListener(preDrawListener);
                        setXfraction(xFraction);
                        return true;
                    }
                };
                mView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // Example: fraction -1 on a 400 px wide view gives x = -400, fully off to the left.
            mView.setX(fraction * width);
        }
    }
}
