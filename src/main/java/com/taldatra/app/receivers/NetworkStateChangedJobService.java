/*
 * Firebase JobDispatcher job that restarts background work once a network is available. It
 * registers through MainActivity, triggers a sync refresh, and starts DownloadService with type 2,
 * which DownloadService handles by starting or recreating its manager.
 */
package com.taldatra.app.receivers;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.services.download.services.DownloadService;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.NetworkUtil;

public class NetworkStateChangedJobService extends JobService {

    private static final String TAG = NetworkStateChangedJobService.class.getSimpleName();

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {

        if (NetworkUtil.isAnyNetworkAvailable()) {
            MainActivity.registerInBackground();
            SyncUtils.TriggerRefresh();
            Intent intent = new Intent(MyApplication.getInstance(), DownloadService.class);
            intent.putExtra("type", 2);
            MyApplication.getInstance().startService(intent);
        }
        // Returning false tells JobDispatcher that no work is still running, because everything
        // was handed off to other components.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {

        // false asks JobDispatcher not to reschedule the job after it is stopped.
        return false;
    }
}
