/*
 * Closes the fragment's host activity when run, so the fragment must still be attached at that
 * point.
 */
package com.taldatra.app.fragments.resupply;

final class FinishActivityRunnable implements Runnable {
    final ResupplyProductDetailsFragment fragment;

    FinishActivityRunnable(ResupplyProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.getActivity().finish();
    }
}
