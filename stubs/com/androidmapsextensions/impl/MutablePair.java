// Stand-in for impl.MutablePair of the app's fork of android-maps-extensions (not served):
// a pair whose two values can be set.
package com.androidmapsextensions.impl;

public final class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
