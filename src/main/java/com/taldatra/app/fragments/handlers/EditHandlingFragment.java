/*
 * The contract an editable fragment gives EditHandler: its api, edit state, hosting Fragment,
 * version status, and the preference keys for active id, version, edit state and last-version
 * flag.
 */
package com.taldatra.app.fragments.handlers;

import android.app.Fragment;

import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.util.Enums.EditState;

public interface EditHandlingFragment {
    MyAPIIf getApi();

    EditHandler getEditHandler();

    EditState getEditState();

    Fragment getFragment();

    boolean isCurrentlyLoadingTarget();

    boolean getIsLastVersion();

    void restartLoader();

    String getSPEditState();

    String getSPActiveId();

    String getSPActiveVersion();

    String getSPActiveIsLastVersion();
}
