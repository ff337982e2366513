package com.taldatra.app.filtering;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.taldatra.app.adapters.lists.Tree;

/**
 * The trail list's cursor: the visible rows of its tree, with the tree they come from and the
 * number of search hits.
 */
public final class CursorWTree extends CursorWrapper {

    public final Tree mTree;
    public final int mResultCount;

    public CursorWTree(final Cursor cursor, final Tree tree, final int resultCount) {
        super(cursor);
        mTree = tree;
        mResultCount = resultCount;
    }
}
