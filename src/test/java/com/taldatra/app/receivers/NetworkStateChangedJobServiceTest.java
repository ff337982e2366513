/*
 * Takes away every network, triggers a sync and checks that the sync is flagged as interrupted and
 * that a single network-bound job is pending for NetworkStateChangedJobService. It then brings up
 * Wi-Fi, runs the job by hand and checks which services the job starts, in order. Draining the
 * started-service queue between the two steps leaves only the job's own starts in the final list.
 */
package com.taldatra.app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A sync asked for with no network waits for one; when one comes, the job registers, syncs and resumes downloads. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangedJobServiceTest {

    @Test
    public void syncWithoutNetworkWaitsForTheJobThatResumesTheWork() {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no networks and null active info, the app sees no connection.
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);

        SyncUtils.TriggerRefresh();
        assertTrue(SP.getDef().getBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", false));
        final List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        // NETWORK_TYPE_ANY makes the job wait for any connected network.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
        assertEquals(NetworkStateChangedJobService.class.getName(), jobs.get(0).getService().getClassName());
        // Discards services started before the job runs, so they cannot mix into the list checked
        // at the end.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the start itself started
        }

        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi network is both registered and set active, so the job sees the
        // constraint met.
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        cm.setActiveNetworkInfo(wifi);
        // the job scheduler runs the job now that its constraint holds
        Robolectric.buildService(NetworkStateChangedJobService.class).create().get()
                .onStartJob((android.app.job.JobParameters) null);

        final List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Records the short class name and the int extra type, or -1 when that extra is
            // absent.
            started.add(i.getComponent().getShortClassName() + " " + i.getIntExtra("type", -1));
        }
        // The order is part of the check: registration first, then SyncService with type 0, then
        // DownloadService with type 2.
        assertEquals(List.of(".services.misc.GcmRegistrationService -1", ".services.sync.SyncService 0",
                ".services.download.services.DownloadService 2"), started);
    }
}
