package com.taldatra.app.intro;

import com.taldatra.app.R;

/**
 * MainFragmentTrailPicker is a trail picker with its own layout.
 * It extends FragmentTrailPicker and supplies its layout resource.
 */
public final class MainFragmentTrailPicker extends FragmentTrailPicker {

    @Override
    public int layoutResourceId() {
        // This class differs from its base only by this layout resource.
        return R.layout.fragment_main_trail_picker;
    }


}
