/*
 * Declares a fragment's loader id; package-private and extended by IfListFragment.
 */
package com.taldatra.app.fragments;

interface IfLoaderFragment {
    int getLoaderId();
}
