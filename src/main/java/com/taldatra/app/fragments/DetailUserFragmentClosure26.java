package com.taldatra.app.fragments;

public final class DetailUserFragmentClosure26 implements Runnable {
            final DetailUserFragment fragment;

            public DetailUserFragmentClosure26(DetailUserFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void run() {

                fragment.zoomFullToThumbnailWorker();
            }
        }
