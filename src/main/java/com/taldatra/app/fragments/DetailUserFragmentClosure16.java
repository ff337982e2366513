package com.taldatra.app.fragments;

import android.widget.PopupMenu;

final class DetailUserFragmentClosure16 implements PopupMenu.OnDismissListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure16(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

            // Marks the share popup menu as no longer showing.
            fragment.mSharePopupMenu = null;

        }
    }
