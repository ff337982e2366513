/*
 * Keeps its own position mPos among the shown rows and moves the wrapped cursor to the mapped row
 * on each move; every move method goes through moveToPosition. Example: with map {3, 7}, getCount
 * is 2 and moveToPosition(1) puts the wrapped cursor on its row 7.
 */
package com.taldatra.app.filtering;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Shows only some rows of a cursor: row i of this cursor is row map[i] of the wrapped one. A null
 * map shows no rows.
 */
public class FilteredCursorWrapper extends CursorWrapper {

    private final int[] mMap;
    /**
     * Position among the shown rows: -1 before the first row, mMap.length after the last.
     */
    private int mPos = -1;

    public FilteredCursorWrapper(final Cursor cursor, final int[] map) {
        super(cursor);
        mMap = map == null ? new int[0] : map;
    }

    @Override
    public int getCount() {
        return mMap.length;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public boolean moveToPosition(final int position) {
        // Past the end, both cursors are parked after their last rows and false is returned.
        if (position >= mMap.length) {
            mPos = mMap.length;
            getWrappedCursor().moveToPosition(getWrappedCursor().getCount());
            return false;
        }
        // A negative position parks both cursors before their first rows.
        if (position < 0) {
            mPos = -1;
            getWrappedCursor().moveToPosition(-1);
            return false;
        }
        mPos = position;
        // Returns what the wrapped cursor returns for the mapped row, so a map entry outside its
        // range gives false.
        return getWrappedCursor().moveToPosition(mMap[position]);
    }

    @Override
    public boolean move(final int offset) {
        return moveToPosition(mPos + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mMap.length - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos - 1);
    }

    @Override
    public boolean isFirst() {
        // With an empty map, isFirst and isLast are both false, while isBeforeFirst and
        // isAfterLast are both true.
        return mMap.length != 0 && mPos == 0;
    }

    @Override
    public boolean isLast() {
        return mMap.length != 0 && mPos == mMap.length - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return mMap.length == 0 || mPos == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mMap.length == 0 || mPos == mMap.length;
    }
}
