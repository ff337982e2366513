package com.taldatra.app.filtering;

import com.taldatra.app.adapters.lists.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.database.MatrixCursor} whose cells can also be read back as the objects they
 * hold: the tree nodes of the trail list.
 *
 * @param <T> the type of the values of the nodes
 * @param <N> the type of the nodes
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

    /** @return the node in the column of the current row */
    @SuppressWarnings("unchecked")
    public TreeNode<T> get(final int column) {
        return (TreeNode<T>) mRows.get(getPosition())[column];
    }
}
