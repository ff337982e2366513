/*
 * Base fragment that calls saveState before pausing and before saving instance state, and calls
 * resumeState after the superclass resume.
 */
package com.taldatra.app.fragments;

import android.os.Bundle;

public abstract class PersistentFragment extends BaseFragment
{
    protected abstract void saveState();

    protected abstract void resumeState();

    @Override
    public void onPause()
    {
        saveState();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        saveState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeState();
    }
}
