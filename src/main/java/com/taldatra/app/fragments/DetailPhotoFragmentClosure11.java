package com.taldatra.app.fragments;

import android.view.View;

    final class DetailPhotoFragmentClosure11 implements View.OnClickListener {
        final DetailPhotoFragment fragment;

        DetailPhotoFragmentClosure11(DetailPhotoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Nothing to do on click.
        }
    }
