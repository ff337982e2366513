/*
 * Drives the feed's force-sync menu item once with no active network and once on Wi-Fi. Croutons
 * are caught by registering the test on the EventBus, and started services are read from the
 * application's shadow queue, which is emptied first so that only starts caused by the menu item
 * are seen.
 */
package com.taldatra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventShowFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityForceSyncTest {
    /**
     * Texts of every EventCrouton posted while this test is registered.
     */
    private final List<String> mCroutons = new ArrayList<>();

    @Subscribe
    public void onEvent(EventCrouton ev) {
        mCroutons.add(ev.mText);
    }

    /** The feed's "Sync now" with no network says so (the network-failure event); with a network it starts the sync service. */
    @Test
    public void syncNowStartsTheSyncServiceOrSaysThereIsNoNetwork() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment 3 opens through the event, so its toolbar and menu exist for the menu action
        // below.
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 3,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        // Runs the work queued on the main looper so the fragment's view is created before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final Toolbar toolbar = (Toolbar) activity.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.toolbar_actionbar);
        // Each call removes one started service, so the loop drains the services from activity
        // setup and leaves the queue empty.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
            // services the start itself asked for
        }
        // Registered only now so croutons from setup are not counted.
        EventBus.getDefault().register(this);
        final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, which the sync action treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        toolbar.getMenu().performIdentifierAction(R.id.action_force_sync, 0);
        assertEquals(Arrays.asList("No network: the feed will sync when you are back online."), mCroutons);
        // Offline, only the crouton is expected and no service start.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        toolbar.getMenu().performIdentifierAction(R.id.action_force_sync, 0);
        // Online, the next started service is the sync service.
        assertEquals(SyncService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        EventBus.getDefault().unregister(this);
    }
}
