// Stand-in for Google Play Services (auth): Google sign-in, with no account picker and no network.
// The sign-in screen's answer is the Intent handed back to getSignInResultFromIntent: its extras
// "displayName", "email", "idToken" and "photoUrl" make the account; absent an extra, the system
// property "gms.signin.<name>" (for example gms.signin.email) is used. Without an e-mail the
// sign-in fails with SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class StandIn implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String email = value(data, "email");
            if (email == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            String photoUrl = value(data, "photoUrl");
            GoogleSignInAccount account = new GoogleSignInAccount(value(data, "idToken"),
                    value(data, "displayName"), email, photoUrl == null ? null : Uri.parse(photoUrl));
            return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
        }

        private static String value(Intent data, String name) {
            String v = data.getStringExtra(name);
            return v != null ? v : System.getProperty("gms.signin." + name);
        }
    }
}
