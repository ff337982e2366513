package com.taldatra.app.fragments;

import android.animation.ValueAnimator;
import android.view.View;

final class DetailUserFragmentClosure22 implements ValueAnimator.AnimatorUpdateListener {
        final DetailUserFragment fragment;
        final View toolbar;

        DetailUserFragmentClosure22(DetailUserFragment fragment, View toolbar) {
            this.fragment = fragment;
            this.toolbar = toolbar;
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
            toolbar.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
        }
    }
