package com.taldatra.app.loaders;

import android.database.Cursor;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterHelper;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.util.Enums.SortEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor loader that builds its own query and then keeps only the rows its subclass wants: the
 * result shows the rows for which {@link #keepRow(Cursor)} is true, in query order.
 */
public abstract class SmartCursorLoader extends CursorLoaderNoObserver {

    private final String mSelectionIn;
    private final String mHaving;
    private final SortEnum mSortType;
    private final int mLimitIn;
    private final int mOffsetIn;

    public SmartCursorLoader(final String selection, final String having, final SortEnum sortType,
                             final int limit, final int offset) {
        super(MyApplication.getInstance());
        mSelectionIn = selection;
        mHaving = having;
        mSortType = sortType;
        mLimitIn = limit;
        mOffsetIn = offset;
    }

    /** @return the query for these parameters, or null when there is nothing to query */
    public abstract MasterHelper.SpecifiedQuery constructSpecifiedQuery(String selection, String having, SortEnum sortType, int limit, int offset);

    /** Called with each newly loaded cursor before its rows are tested, e.g. to find its columns. */
    protected abstract void cursorChanged(Cursor cursor);

    /** @return whether the cursor's current row is shown */
    protected abstract boolean keepRow(Cursor cursor);

    @Override
    public Cursor loadInBackground() {
        final MasterHelper.SpecifiedQuery query = constructSpecifiedQuery(mSelectionIn, mHaving, mSortType, mLimitIn, mOffsetIn);
        if (query == null) {
            return null;
        }
        mUri = query.uri;
        mProjection = query.projection;
        mSelection = query.selection;
        mSelectionArgs = query.selectionArgs;
        mSortOrder = query.sortOrder;
        mLimit = query.limit;
        mOffset = query.offset;
        final Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        cursorChanged(cursor);
        final List<Integer> kept = new ArrayList<>(cursor.getCount());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (keepRow(cursor)) {
                kept.add(cursor.getPosition());
            }
        }
        final int[] map = new int[kept.size()];
        for (int i = 0; i < map.length; i++) {
            map[i] = kept.get(i);
        }
        return new FilteredCursorWrapper(cursor, map);
    }
}
