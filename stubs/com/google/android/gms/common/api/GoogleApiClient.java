// Stand-in for Google Play Services (common): the client through which the app reaches Play
// Services APIs. Connecting always succeeds here: onConnected is called on the main thread.
// With enableAutoManage the client connects when the activity starts and disconnects when it stops.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports isConnected as true from the moment connect is called, before onConnected runs on the
 * main thread, whereas the library's client counts as only connecting until then.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The clients auto-managed by each activity, by client id. */
    private static final Map<Activity, Map<Integer, GoogleApiClient>> sAutoManaged = new HashMap<>();

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected = false;
    private Application.ActivityLifecycleCallbacks mAutoManage;

    GoogleApiClient(Context context, Map<Api<?>, Object> apis, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mApis = apis;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                        c.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return mConnected && mApis.containsKey(api);
    }

    public void stopAutoManage(FragmentActivity activity) {
        Map<Integer, GoogleApiClient> clients = sAutoManaged.get(activity);
        if (clients != null && clients.values().remove(this) && mAutoManage != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mAutoManage);
            mAutoManage = null;
        }
    }

    private void autoManage(final FragmentActivity activity, int clientId) {
        Map<Integer, GoogleApiClient> clients = sAutoManaged.get(activity);
        if (clients == null) {
            clients = new HashMap<>();
            sAutoManaged.put(activity, clients);
        }
        if (clients.containsKey(clientId)) {
            throw new IllegalStateException("Already managing a GoogleApiClient with id " + clientId);
        }
        clients.put(clientId, this);
        mAutoManage = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity a) { if (a == activity) connect(); }
            @Override public void onActivityStopped(Activity a) { if (a == activity) disconnect(); }
            @Override public void onActivityDestroyed(Activity a) { if (a == activity) stopAutoManage(activity); }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        };
        activity.getApplication().registerActivityLifecycleCallbacks(mAutoManage);
        // Connects at once, even when built before the activity has started, whereas the library's
        // auto-managed client waits for the activity to start.
        connect();
    }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new HashMap<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private FragmentActivity mAutoManageActivity;
        private int mAutoManageClientId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, ConnectionCallbacks connectedListener,
                       OnConnectionFailedListener connectionFailedListener) {
            this(context);
            addConnectionCallbacks(connectedListener);
            addOnConnectionFailedListener(connectionFailedListener);
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mCallbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                       OnConnectionFailedListener unresolvedConnectionFailedListener) {
            mAutoManageActivity = activity;
            mAutoManageClientId = clientId;
            return addOnConnectionFailedListener(unresolvedConnectionFailedListener);
        }

        /**
         * Builds a client even with no APIs added, which the library's builder refuses with an
         * exception.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(mContext, mApis, mCallbacks);
            if (mAutoManageActivity != null) {
                client.autoManage(mAutoManageActivity, mAutoManageClientId);
            }
            return client;
        }
    }
}
