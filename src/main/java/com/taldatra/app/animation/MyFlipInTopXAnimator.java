package com.taldatra.app.animation;

import android.support.v7.widget.DefaultItemAnimator;
import android.view.animation.Interpolator;

/**
 * The item animator of the offline-maps list.
 */
public class MyFlipInTopXAnimator extends DefaultItemAnimator {

    public MyFlipInTopXAnimator(Interpolator interpolator) {
    }
}
