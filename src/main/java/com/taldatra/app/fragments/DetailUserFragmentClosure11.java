package com.taldatra.app.fragments;

import java.util.ArrayList;

final class DetailUserFragmentClosure11 extends ArrayList<CharSequence> {
        final DetailUserFragment fragment;

        {
            add("Not shared");
        }

        DetailUserFragmentClosure11(DetailUserFragment fragment) {
            this.fragment = fragment;
        }
    }
