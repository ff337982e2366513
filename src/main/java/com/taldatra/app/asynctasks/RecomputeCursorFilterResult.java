/*
 * Carries the refiltered cursor and a success flag from RecomputeCursorFilterTask's background
 * step to its UI-thread step.
 */
package com.taldatra.app.asynctasks;

import android.database.Cursor;

public final class RecomputeCursorFilterResult {
    /**
     * False when the fragment had no adapter or no cursor, and mCursor is then null.
     */
    final boolean mSuccess;
    final Cursor mCursor;
    public RecomputeCursorFilterResult(Cursor c, boolean success)
    {
        mCursor = c;
        mSuccess = success;
    }
}
