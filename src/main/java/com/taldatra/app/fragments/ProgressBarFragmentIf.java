/*
 * Contract for fragments that hide a progress dialog, report success and expose their activity.
 */
package com.taldatra.app.fragments;

import android.app.Activity;

public interface ProgressBarFragmentIf
{
    public abstract void hideProgressDialog();

    public abstract void success();

    public abstract Activity getActivity();
}
