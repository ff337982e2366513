package com.taldatra.app.intro;

import android.app.Activity;

import com.taldatra.hamp.type.Selector;

/**
 * Functions an activity must implement around IAB checking and handling.
 */
public interface IabActivity {

    IabHandler getIabHandler();

    void initializeIab();

    Activity getActivity();

    /**
     * Called whenever the trail page changes or the trail list is rebuilt.
     */
    void setActiveTrail(Selector activeTrailSelector);

    void trailSelectionConfirmed();
}
