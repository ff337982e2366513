package com.taldatra.app.fragments;

import com.taldatra.app.R;
import android.view.View;

final class DetailUserFragmentClosure13 implements Runnable {
        final DetailUserFragment fragment;
        final int scrollY;

        DetailUserFragmentClosure13(DetailUserFragment fragment, int scrollY) {
            this.fragment = fragment;
            this.scrollY = scrollY;
        }

        @Override
        public void run() {
            View view = fragment.getView();
            final View scrollView = view.findViewById(R.id.scroll);

            scrollView.scrollTo(0, scrollY);
        }
    }
