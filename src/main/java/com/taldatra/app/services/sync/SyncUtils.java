package com.taldatra.app.services.sync;

import android.content.Intent;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;

public final class SyncUtils {

    private SyncUtils() {}

    /**
     * Syncs with HAMP now if the network allows it (any network, or WiFi when mobile data is not
     * allowed); otherwise notes the interruption and waits for a network.
     */
    public static void TriggerRefresh() {
        if (NetworkUtil.isSyncNetworkConnected() == NetworkUtil.SyncNetworkAvailability.AVAILABLE) {
            SP.getDef().edit().putBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", false).apply();
            final Intent intent = new Intent(MyApplication.getInstance(), SyncService.class);
            intent.putExtra("type", 0);
            MyApplication.getInstance().startService(intent);
        } else {
            SP.getDef().edit().putBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", true).apply();
            NetworkUtil.setNetworkStateReceiver(true);
        }
    }
}
