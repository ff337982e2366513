/*
 * Builds a permutation, mOrder, from display position to row of the wrapped cursor, sorted by each
 * row's average star rating from averageStars. AbstractCursor keeps the display position. onMove
 * maps that position through mOrder and moves the wrapped cursor there, so every getter just reads
 * the wrapped cursor's current row. mOrder is rebuilt only in swapCursor.
 */
package com.taldatra.app.filtering;

import android.database.AbstractCursor;
import android.database.Cursor;

import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.VoteType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a cursor of photos best rated first: by the average of their star votes (columns
 * vote_type_list and vote_is_set_list), unrated photos last; photos rated alike keep the cursor's
 * order. The photos cursor underneath can be swapped for a newly loaded one.
 */
public final class SortedPhotosCursorDecorator extends AbstractCursor {

    /**
     * The wrapped cursor; onMove sets its position, which is not the position this cursor reports.
     */
    private Cursor mCursor;
    /**
     * mOrder[i] is the row of the wrapped cursor shown at position i; its length is the count.
     */
    private int[] mOrder;

    /**
     * The cursor must not be null, because swapCursor reads it at once.
     */
    public SortedPhotosCursorDecorator(final Cursor cursor) {
        swapCursor(cursor);
    }

    /** Shows the photos of this cursor instead, from before the first row. */
    public void swapCursor(final Cursor cursor) {
        // The cursor it replaces is not closed here.
        mCursor = cursor;
        final List<Integer> rows = new ArrayList<>();
        final List<Float> ratings = new ArrayList<>();
        // An empty cursor is after last at once, so mOrder ends up empty and getCount is 0. The
        // loop leaves the wrapped cursor past its end; onMove repositions it before any read.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            rows.add(cursor.getPosition());
            ratings.add(averageStars(cursor));
        }
        Collections.sort(rows, new Comparator<Integer>() {
            @Override
            public int compare(final Integer a, final Integer b) {
                // Putting b before a sorts the highest rating first. Collections.sort is stable,
                // so equal ratings, including the 0 of every unrated photo, keep their row order.
                return Float.compare(ratings.get(b), ratings.get(a));
            }
        });
        mOrder = new int[rows.size()];
        for (int i = 0; i < mOrder.length; i++) {
            mOrder[i] = rows.get(i);
        }
        // Resets the position AbstractCursor keeps, so a position from the old cursor cannot index
        // into the new mOrder.
        mPos = -1;
    }

    private static float averageStars(final Cursor cursor) {
        final int typeCol = cursor.getColumnIndex("vote_type_list");
        final int valueCol = cursor.getColumnIndex("vote_is_set_list");
        // Missing columns or null lists count as unrated, giving 0.
        if (typeCol < 0 || valueCol < 0 || cursor.isNull(typeCol) || cursor.isNull(valueCol)) {
            return 0f;
        }
        final String[] types = cursor.getString(typeCol).split(Constants.RECORD_SEPARATOR_STRING);
        final String[] values = cursor.getString(valueCol).split(Constants.RECORD_SEPARATOR_STRING);
        final String stars = String.valueOf(VoteType.VOTE_STARS.value);
        int sum = 0;
        int count = 0;
        // Types and values pair up by index, and extra entries in the longer list are ignored. For
        // example, star votes of 4 and 2 among votes of other types give 6 / 2 = 3.0.
        for (int i = 0; i < types.length && i < values.length; i++) {
            if (stars.equals(types[i])) {
                try {
                    sum += Integer.parseInt(values[i]);
                    count++;
                } catch (final NumberFormatException e) {
                    // not a rating
                }
            }
        }
        // With no star votes the result is 0, with no division by zero.
        return count == 0 ? 0f : (float) sum / count;
    }

    @Override
    public boolean onMove(final int oldPosition, final int newPosition) {
        // newPosition is a display position, already checked against getCount by AbstractCursor's
        // moveToPosition.
        return mCursor.moveToPosition(mOrder[newPosition]);
    }

    @Override
    public int getCount() {
        return mOrder.length;
    }

    @Override
    public String[] getColumnNames() {
        return mCursor.getColumnNames();
    }

    @Override
    public String getString(final int column) {
        return mCursor.getString(column);
    }

    @Override
    public short getShort(final int column) {
        return mCursor.getShort(column);
    }

    @Override
    public int getInt(final int column) {
        return mCursor.getInt(column);
    }

    @Override
    public long getLong(final int column) {
        return mCursor.getLong(column);
    }

    @Override
    public float getFloat(final int column) {
        return mCursor.getFloat(column);
    }

    @Override
    public double getDouble(final int column) {
        return mCursor.getDouble(column);
    }

    @Override
    public byte[] getBlob(final int column) {
        return mCursor.getBlob(column);
    }

    @Override
    public int getType(final int column) {
        return mCursor.getType(column);
    }

    @Override
    public boolean isNull(final int column) {
        return mCursor.isNull(column);
    }

    @Override
    public boolean isClosed() {
        // Counts as closed once either this cursor or the wrapped one is closed.
        return super.isClosed() || mCursor.isClosed();
    }

    @Override
    public void close() {
        super.close();
        // The wrapped cursor is closed too, so it cannot be read after this one is closed.
        mCursor.close();
    }
}
