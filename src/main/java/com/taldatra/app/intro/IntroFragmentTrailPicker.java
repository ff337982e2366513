package com.taldatra.app.intro;

import com.taldatra.app.R;

/**
 * IntroFragmentTrailPicker is the trail picker shown during the intro.
 * It extends FragmentTrailPicker and supplies its layout resource.
 */
public final class IntroFragmentTrailPicker extends FragmentTrailPicker {

    @Override
    public int layoutResourceId() {
        // This is the layout for the intro variant of the picker. MainFragmentTrailPicker returns
        // a different one.
        return R.layout.fragment_intro_trail_picker;
    }

    static public IntroFragmentTrailPicker newInstance() {
        return new IntroFragmentTrailPicker();
    }
}
