package com.taldatra.app.fragments;

import android.view.View;

    final class DetailUserFragmentClosure10 implements View.OnClickListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure10(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showPostMenu(v);
        }
    }
