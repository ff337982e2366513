package com.taldatra.app.services.misc;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.common.base.Splitter;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.SP;

import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param extras Data bundle containing message data as key/value pairs.
     */
    @Override
    public final void onMessageReceived(String from, Bundle extras) {
        extras.getString("message");

        boolean accept_message = false;
        String selector_id_list = extras.getString("selector_ids");
        // selector_ids is a comma-separated list. The message is accepted if any id equals the
        // selected trail (default 3) or is 0. For example, "5, 0" is accepted for any trail.
        // Messages without the key are ignored.
        if (selector_id_list != null) {
            // Filter this messages. If it's a data SET for active_selector_id,
            // then update dashboard.  Else, ignore.
            List<String> split_ids = Splitter.on(",").trimResults().splitToList(selector_id_list);
            if (split_ids != null && split_ids.size() > 0) {
                long active_selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3);
                for (String split_id : split_ids) {
                    long lid = Long.parseLong(split_id);
                    if (active_selector_id == lid || lid == 0) {
                        accept_message = true;
                    }
                }
            }
        }

        if (accept_message) {
            // Refresh the dashboard.
            SP.getDef().edit().putLong("GCM_DATA_AVAILABLE_TIME", System.currentTimeMillis()).apply();
            SyncUtils.TriggerRefresh();
        }
    }
}
