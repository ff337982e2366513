package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatra.hamp.type.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** IntroActivity keeps its @State fields (Icepick) across a recreate, e.g. a rotation. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityStateTest {

    @Test
    public void stateFieldsSurviveRecreate() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        controller.get().mCreateAccountFragmentOn = true;
        controller.get().mTrailPagerSelectedSelector = new Selector().setId(7L);

        controller.recreate();

        assertTrue(controller.get().mCreateAccountFragmentOn);
        assertEquals(7L, controller.get().mTrailPagerSelectedSelector.id);
    }
}
