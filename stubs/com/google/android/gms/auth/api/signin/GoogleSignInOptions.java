// Stand-in for Google Play Services (auth): what a sign-in asks for (scopes, id token).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the library, the no-argument Builder constructor and requestId are not public, so callers
 * must start from DEFAULT_SIGN_IN or from another options object.
 */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestId().requestProfile().build();

    private final Set<Scope> mScopes;
    private final boolean mIdTokenRequested;
    private final String mServerClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean idTokenRequested, String serverClientId) {
        mScopes = scopes;
        mIdTokenRequested = idTokenRequested;
        mServerClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        return mScopes.toArray(new Scope[mScopes.size()]);
    }

    public static final class Builder {
        private final Set<Scope> mScopes = new LinkedHashSet<>();
        private boolean mIdTokenRequested;
        private String mServerClientId;

        private Builder() {}

        public Builder(GoogleSignInOptions options) {
            mScopes.addAll(options.mScopes);
            mIdTokenRequested = options.mIdTokenRequested;
            mServerClientId = options.mServerClientId;
        }

        Builder requestId() {
            mScopes.add(new Scope("openid"));
            return this;
        }

        public Builder requestEmail() {
            mScopes.add(new Scope("email"));
            return this;
        }

        public Builder requestProfile() {
            mScopes.add(new Scope("profile"));
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (mServerClientId != null && !mServerClientId.equals(serverClientId)) {
                throw new IllegalArgumentException("two different server client ids provided");
            }
            mIdTokenRequested = true;
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(mScopes), mIdTokenRequested, mServerClientId);
        }
    }
}
