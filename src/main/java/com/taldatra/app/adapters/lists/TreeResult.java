/*
 * Pairs a query cursor with a count of search results. Both fields are public and can be
 * reassigned after construction.
 */
package com.taldatra.app.adapters.lists;

import android.database.Cursor;

public final class TreeResult {
    public Cursor mCursor;
    public int mNumSearchResults;

    TreeResult(final Cursor cursor, final int numResults) {
        this.mCursor = cursor;
        this.mNumSearchResults = numResults;
    }
}
