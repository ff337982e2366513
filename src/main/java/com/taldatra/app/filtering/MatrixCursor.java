package com.taldatra.app.filtering;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.database.MatrixCursor} whose cells can also be read back as the objects they
 * hold, e.g. the tree nodes (of values of type T) of the trail list.
 *
 * @param <T> the type of the values the held objects carry
 * @param <N> the type of the held objects
 */
public final class MatrixCursor<T, N> extends android.database.MatrixCursor {

    private final List<Object[]> mRows;

    public MatrixCursor(final String[] columnNames, final int initialCapacity) {
        super(columnNames, initialCapacity);
        mRows = new ArrayList<>(initialCapacity);
    }

    @Override
    public void addRow(final Object[] columnValues) {
        super.addRow(columnValues);
        mRows.add(columnValues.clone());
    }

    /** @return the object in the column of the current row */
    @SuppressWarnings("unchecked")
    public N get(final int column) {
        return (N) mRows.get(getPosition())[column];
    }
}
