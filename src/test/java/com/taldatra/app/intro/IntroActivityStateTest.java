package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.taldatra.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * IntroActivity keeps its @State fields (Icepick) across a recreate, e.g. a rotation: once a trail is
 * confirmed the create-account page stays. (The selected trail is recorded again by the trail
 * picker from its own pager when it reloads, so it is not asserted here.)
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityStateTest {

    @Test
    public void stateFieldsSurviveRecreate() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        // Set directly, as confirming a trail would.
        controller.get().mCreateAccountFragmentOn = true;

        controller.recreate();

        assertTrue(controller.get().mCreateAccountFragmentOn);
        // Index 6 is the create-account page, so 7 pages means it is still in the pager.
        assertEquals(7, ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
