// Stand-in for Google Play Services (auth): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String idToken, String displayName, String email, Uri photoUrl) {
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
