// Stand-in for Google Play Services (iid): the app instance's identity. A token is made on the
// device (random) the first time it is asked for a sender and scope, and kept in shared
// preferences; there is no registration server here.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private final SharedPreferences mStore;

    private InstanceID(Context context) {
        mStore = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        synchronized (InstanceID.class) {
            String key = "token|" + authorizedEntity + "|" + scope;
            String token = mStore.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                mStore.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
