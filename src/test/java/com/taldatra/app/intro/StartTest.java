/*
 * Walks a first start by calling the intro's own handlers directly instead of tapping views. It
 * pages forward with moveNext, grants permissions, waits for the synced trail card, and confirms
 * it through the dialog's positive button. It then checks that the selected trail is stored and
 * follows the started activities, disclaimer, maintenance and main, waiting for map maintenance to
 * complete. A second intro built in the same test shares the stored preferences, so it must finish
 * at once and go straight to maintenance and main. A fresh server is started before each test and
 * stopped after it.
 */
package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.host.Device;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;
import com.taldatra.hampserver.HampServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start goes through the intro, the trail picker and the disclaimer to the main screen, and its map maintenance completes; a later start goes straight there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HampServer mServer;

    @Before
    public void startServer() throws Exception {
        // DetailPages.hamp() supplies the running server, which stopServer stops after each test.
        mServer = DetailPages.hamp();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void firstStartReachesTheMainScreenThroughTheIntro() {
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        final ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Four moves reach the permission page. After permissions are granted, the fifth move must
        // land on page 5, the trail picker.
        for (int i = 0; i < 4; i++) {
            intro.moveNext(null);
        }
        Device.grantRequestedPermissions(intro);
        intro.moveNext(null);
        assertEquals(5, pager.getCurrentItem());
        final ViewPager trails = (ViewPager) intro.findViewById(R.id.trailViewPager);
        // card returns null instead of throwing, so Device.until can keep polling until the sync
        // fills the picker.
        Device.until("the synced trail on the picker", () -> card(trails, "TaldaTra Trail") != null);
        intro.moveNext(null);
        Device.until("the confirm dialog", () -> intro.getFragmentManager().findFragmentByTag("confirm_selected_trail_dialog") != null);
        final AlertDialog dialog = (AlertDialog) ((DialogFragment) intro.getFragmentManager().findFragmentByTag("confirm_selected_trail_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until("the create-account page", () -> pager.getCurrentItem() == 6);
        // The selected trail id 3 is whatever the server's trail data assigns; an unset key would
        // read as 0.
        assertEquals(3L, SP.getDef().getLong("SELECTED_TRAIL", 0));
        intro.moveNext(null);
        // Device.startedActivity returns started activities one at a time in start order:
        // disclaimer, then maintenance, then main.
        final DisclaimerActivity disclaimer = (DisclaimerActivity) Device.startedActivity();
        disclaimer.agree(null);
        assertTrue(Device.startedActivity() instanceof MaintenanceActivity);
        assertTrue(Device.startedActivity() instanceof MainActivity);
        Device.until("the first start's map maintenance", () -> SP.getDef().getInt("MAP_MAINTENANCE_STATE", 0) == MapMaintenanceState.COMPLETED.mValue);

        // The preferences written by the first start are still in place here, so this intro
        // finishes during setup.
        final IntroActivity later = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertTrue(Device.startedActivity() instanceof MaintenanceActivity);
        assertTrue(Device.startedActivity() instanceof MainActivity);
    }

    /**
     * Returns null rather than throwing, unlike the card helper in IabHandlerTest, because it is
     * polled.
     */
    private static View card(final ViewPager pager, final String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            final TextView line1 = (TextView) pager.getChildAt(i).findViewById(R.id.intro_line1);
            if (line1 != null && name.contentEquals(line1.getText())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
