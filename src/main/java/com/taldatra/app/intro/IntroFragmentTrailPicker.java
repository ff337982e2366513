package com.taldatra.app.intro;

/**
 * IntroFragmentTrailPicker is the trail picker shown during the intro.
 * It extends FragmentTrailPicker and supplies its layout resource.
 */
public final class IntroFragmentTrailPicker extends FragmentTrailPicker {

    @Override
    public int layoutResourceId() {
        return 2130968741;
    }

    static public IntroFragmentTrailPicker newInstance() {
        return new IntroFragmentTrailPicker();
    }
}
