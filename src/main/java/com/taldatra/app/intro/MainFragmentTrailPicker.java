package com.taldatra.app.intro;

/**
 * MainFragmentTrailPicker is a trail picker with its own layout.
 * It extends FragmentTrailPicker and supplies its layout resource.
 */
public final class MainFragmentTrailPicker extends FragmentTrailPicker {

    @Override
    public int layoutResourceId() {
        return 2130968765;
    }


}
