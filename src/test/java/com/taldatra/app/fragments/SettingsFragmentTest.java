package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10-J12: the account part of the settings screen (fragment 8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final long ME = 5;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static View openSettings(MainActivity activity) throws InterruptedException {
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 8,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        await(() -> activity.getFragmentManager().findFragmentByTag("8") != null
                && activity.getFragmentManager().findFragmentByTag("8").getView() != null);
        return activity.getFragmentManager().findFragmentByTag("8").getView();
    }

    private static View button(View parent, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void logoutForgetsTheUserAndShowsSignIn() throws Exception {
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").putString("authenticationToken", "t")
                .putLong("tokenExpiration", System.currentTimeMillis() + 3600000).putBlob("image", new byte[]{1, 2})
                .putString("me_privilege_type_map", "{\"selectors\":[],\"privilegesets\":[]}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);
        assertEquals(View.GONE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());

        button(page, "Log out").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1L, SP.getDef().getLong("id", 0));
        assertEquals("Me", SP.getDef().getString("displayname", null));
        assertFalse(SP.getDef().contains("image"));
        assertFalse(SP.getDef().contains("me_privilege_type_map"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());
    }
}
