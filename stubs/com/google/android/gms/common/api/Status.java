// Stand-in for Google Play Services (common): the status of a Play Services call.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    public boolean isCanceled() {
        return mStatusCode == CommonStatusCodes.CANCELED;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        // Prints the bare number, while the library names the code, such as SUCCESS.
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
