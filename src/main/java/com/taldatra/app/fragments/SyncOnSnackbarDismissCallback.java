/*
 * Snackbar callback that asks SyncUtils for a sync refresh whenever its snackbar is dismissed,
 * except when a newer snackbar replaced it.
 */
package com.taldatra.app.fragments;

import android.support.design.widget.Snackbar;

import com.taldatra.app.services.sync.SyncUtils;

    final class SyncOnSnackbarDismissCallback extends Snackbar.Callback {
        final DetailPhotoFragment fragment;

        SyncOnSnackbarDismissCallback(DetailPhotoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            // Swipe, timeout, action click and manual dismissal all trigger the refresh; only
            // replacement by a consecutive snackbar skips it.
            if (event != DISMISS_EVENT_CONSECUTIVE)
                SyncUtils.TriggerRefresh();
        }

    }
