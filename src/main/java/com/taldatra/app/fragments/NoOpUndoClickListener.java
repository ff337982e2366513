/*
 * Click handler that does nothing when clicked, keeping the DetailPhotoFragment given to its
 * constructor.
 */
package com.taldatra.app.fragments;

import android.view.View;

    final class NoOpUndoClickListener implements View.OnClickListener {
        final DetailPhotoFragment fragment;

        NoOpUndoClickListener(DetailPhotoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Nothing to do on click.
        }
    }
