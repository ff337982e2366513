package com.taldatra.app.fragments;

import android.view.View;

    final class DetailUserFragmentClosure6 implements View.OnClickListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure6(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(final View v) {
            fragment.mFlagPopupMenu.show();
        }
    }
