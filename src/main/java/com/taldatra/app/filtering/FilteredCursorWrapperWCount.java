package com.taldatra.app.filtering;

import android.database.Cursor;

/**
 * A filtered page of a larger result: the rows of the page that show, with the size of the whole
 * result and where the page lies in it.
 */
public final class FilteredCursorWrapperWCount extends FilteredCursorWrapper {

    /** rows of the whole result */
    public final int mAvailableCount;
    /** offset of the page in the whole result */
    public final int mInputOffset;
    /** page size asked for */
    public final int mInputLimit;

    public FilteredCursorWrapperWCount(final Cursor cursor, final int[] map, final int availableCount,
                                       final int inputOffset, final int inputLimit) {
        super(cursor, map);
        mAvailableCount = availableCount;
        mInputOffset = inputOffset;
        mInputLimit = inputLimit;
    }
}
