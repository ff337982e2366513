/*
 * Holds the fragment whose list cursor RecomputeCursorFilterTask refilters; the same input is
 * reused when the task runs again.
 */
package com.taldatra.app.asynctasks;

import android.database.Cursor;

import com.taldatra.app.fragments.SimpleRecyclerViewFragment;

public final class RecomputeCursorFilterInput {
    final SimpleRecyclerViewFragment<Cursor> mSrvf;
    public RecomputeCursorFilterInput(SimpleRecyclerViewFragment<Cursor> srvf)
    {
        mSrvf = srvf;
    }
}
