package com.taldatra.app.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator of the licences list.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {
}
