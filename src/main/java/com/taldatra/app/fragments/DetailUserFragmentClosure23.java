package com.taldatra.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.taldatra.app.R;

final class DetailUserFragmentClosure23 extends AnimatorListenerAdapter {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure23(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.mCurrentAnimator = null;

            // Hide the thumbnail and show the zoomed-in view.
            fragment.aq.id(R.id.GridVarTwoItemThumbImageContainer).visibility(View.INVISIBLE);
            fragment.aq.id(R.id.GridVarTwoItemFullControlContainer).visibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            fragment.mCurrentAnimator = null;

            // Hide the thumbnail and show the zoomed-in view.
            fragment.aq.id(R.id.GridVarTwoItemThumbImageContainer).visibility(View.INVISIBLE);
            fragment.aq.id(R.id.GridVarTwoItemFullControlContainer).visibility(View.VISIBLE);
        }
    }
