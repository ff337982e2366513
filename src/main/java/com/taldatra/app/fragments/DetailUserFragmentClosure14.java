package com.taldatra.app.fragments;

import android.widget.PopupMenu;

final class DetailUserFragmentClosure14 implements PopupMenu.OnDismissListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure14(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

            // Marks the post popup menu as no longer showing.
            fragment.mPostPopupMenu = null;

        }
    }
