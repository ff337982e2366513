// Stand-in for Google Play Services (common): names one Play Services API that a
// GoogleApiClient is built with; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
