package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.taldatra.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * IntroActivity keeps its @State fields (Icepick) across a recreate, e.g. a rotation: once a trail is
 * confirmed the create-account page stays, and the old trail pager takes no more events. (The selected trail is recorded again by the trail
 * picker from its own pager when it reloads, so it is not asserted here.)
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityStateTest {

    @Test
    public void stateFieldsSurviveRecreate() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        controller.get().mCreateAccountFragmentOn = true;
        shadowOf(Looper.getMainLooper()).idle();
        PagerAdapter trails = ((ViewPager) controller.get().findViewById(R.id.trailViewPager)).getAdapter();

        controller.recreate();

        assertFalse(EventBus.getDefault().isRegistered(trails));

        assertTrue(controller.get().mCreateAccountFragmentOn);
        assertEquals(7, ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
