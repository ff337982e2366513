package com.taldatra.app.fragments;

import java.util.ArrayList;

final class DetailUserFragmentClosure12 extends ArrayList<CharSequence> {
        final DetailUserFragment fragment;

        {
            add("None posted yet");
        }

        DetailUserFragmentClosure12(DetailUserFragment fragment) {
            this.fragment = fragment;
        }
    }
