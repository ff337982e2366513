// Stand-in for Google Play Services (common): the result of a Play Services call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
