// Stand-in for Google Play Services (auth): the outcome of a sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {
    private final GoogleSignInAccount mSignInAccount;
    private final Status mStatus;

    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        mSignInAccount = signInAccount;
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
