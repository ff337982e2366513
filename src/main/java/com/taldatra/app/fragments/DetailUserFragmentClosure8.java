package com.taldatra.app.fragments;

import android.view.View;

    final class DetailUserFragmentClosure8 implements View.OnClickListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure8(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(final View v) {

        fragment.showShareMenu();
    }
    }
