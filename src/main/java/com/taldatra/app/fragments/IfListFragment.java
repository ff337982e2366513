/*
 * Adds preference key names for list position and stack-from-end to the loader id.
 */
package com.taldatra.app.fragments;

public interface IfListFragment extends IfLoaderFragment {
    String getListViewPosIdString();
    String getListViewPosTopString();
    String getListViewStackFromEnd();
}
