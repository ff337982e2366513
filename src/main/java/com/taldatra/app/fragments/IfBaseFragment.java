/*
 * Declares the title and layout ids, level, number, background colour and toolbar setup that
 * fragments provide.
 */
package com.taldatra.app.fragments;

public interface IfBaseFragment {
    int titleResourceId();
    int layoutResourceId();
    int fragmentLevel();
    int fragmentNumber();
    int backgroundColor();

    void prepareActionBar();
}
