/*
 * Rebuilds a list fragment's filtered cursor on a worker thread and hands the result to the
 * fragment on the UI thread. For a plain list, it scans the wrapped cursor, records the rows that
 * keepRow() accepts, and wraps those positions in a new FilteredCursorWrapper. For a TreeFragment,
 * it asks the tree for a filtered cursor and wraps it in CursorWTree. The static
 * CursorFilterRecomputer.mTask and mQueueAnother fields allow one running task and at most one
 * pending rerun.
 */
package com.taldatra.app.asynctasks;

import android.database.Cursor;
import android.view.View;

import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.adapters.lists.Tree;
import com.taldatra.app.adapters.lists.TreeResult;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.fragments.SearchViewFragment;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.loaders.CursorFilterRecomputer;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class RecomputeCursorFilterTask extends ThreadPoolAsyncTask {
    public RecomputeCursorFilterTask(RecomputeCursorFilterInput input)
    {
        mInput = input;
    }
    private final RecomputeCursorFilterInput mInput;
    @Override protected final Object doInBackground(Object ... params)
    {
        return recomputeFilter();
    }
    @SuppressWarnings("unchecked")
    private RecomputeCursorFilterResult recomputeFilter()
    {
        final SimpleRecyclerViewFragment<Cursor> srvf = mInput.mSrvf;

        if (! (srvf instanceof TreeFragment)) {
            // Assumes the adapter is a BaseRecyclerCursorAdapter whose cursor is a
            // FilteredCursorWrapper; any other type would throw ClassCastException.
            BaseRecyclerCursorAdapter current_adapter = (BaseRecyclerCursorAdapter) srvf.mAdapter;
            if (current_adapter != null) {
                FilteredCursorWrapper fcw = (FilteredCursorWrapper) current_adapter.getCursor();
                if (fcw != null)
                {
                    Cursor wrapped = fcw.getWrappedCursor();
                    int[] ge_crowd = null;
                    // A null, closed or empty underlying cursor skips the scan, leaving ge_crowd
                    // null.
                    if (wrapped != null && ! wrapped.isClosed() && wrapped.getCount() > 0)
                    {
                        // Locks the cursor object, so other code that synchronizes on the same
                        // cursor cannot move it during the scan.
                        synchronized(wrapped)
                        {
                            TextUtils.toLowerCase(srvf.searchQuery());
                            wrapped.getColumnIndex("name");
                            wrapped.getColumnIndex("description");
                            wrapped.getColumnIndex("displayname");
                            wrapped.getColumnIndex("recordname");
                            wrapped.getColumnIndex("ks");
                            wrapped.getColumnIndex("vs");
                            wrapped.getColumnIndex("datasetType");
                            SP.getDef().getCustomAttributeFilters().getActiveSet();
                            wrapped.getColumnIndex("eventtype");
                            SP.getDef().getLongBooleanMap("COLLAPSE_MAP");
                            wrapped.getColumnIndex("parent_id");
                            // Sized for the worst case, where every row is kept.
                            final List<Integer> sres = new ArrayList<>(wrapped.getCount());
                            wrapped.moveToFirst();
                            while (! wrapped.isAfterLast())
                            {
                                // keepRow() is called with the cursor on each row in turn, and
                                // accepted positions are recorded in ascending order.
                                if (srvf.keepRow())
                                    sres.add(wrapped.getPosition());
                                wrapped.moveToNext();
                            }
                            // With 5 rows and keepRow true for rows 0, 2 and 3, ge_crowd becomes
                            // {0, 2, 3}. If no row is kept, ge_crowd stays null rather than an
                            // empty array.
                            if (sres.size() > 0) {
                                ge_crowd = new int[sres.size()];
                                for (int i = 0; i < sres.size(); i++)
                                    ge_crowd[i] = sres.get(i);
                            }
                        }
                    }
                    // Built even when the scan was skipped, in which case it gets the original
                    // cursor with null positions.
                    FilteredCursorWrapper ge_cursor = new FilteredCursorWrapper(wrapped, ge_crowd);
                    return new RecomputeCursorFilterResult(ge_cursor, true);
                }
            }
            return new RecomputeCursorFilterResult(null, false);
        }
        else {
            //tree
            BaseRecyclerCursorAdapter current_adapter = (BaseRecyclerCursorAdapter) srvf.mAdapter;
            if (current_adapter != null) {
                CursorWTree cwt = (CursorWTree) current_adapter.getCursor();
                if (cwt != null) {
                    Tree t = cwt.mTree;
                    // The tree does the filtering itself; its search-result count goes into
                    // CursorWTree and is later shown as mResultCount.
                    TreeResult rr = t.getFilteredCursor();
                    Cursor new_filtered_cursor = new CursorWTree(rr.mCursor, t, rr.mNumSearchResults);
                    return new RecomputeCursorFilterResult(new_filtered_cursor, true);
                }
            }
            return new RecomputeCursorFilterResult(null, false);
        }

    }
    @Override protected final void onPostExecute(Object result) {
        final RecomputeCursorFilterResult rr = (RecomputeCursorFilterResult) result;
        // On failure the screen is left unchanged, but the queue handling below still runs.
        if (rr.mSuccess) {
            final SimpleRecyclerViewFragment<Cursor> srvf = mInput.mSrvf;
            srvf.setListPositionToMatchNewCursor(rr.mCursor);
            // Assumes every fragment reaching this point is a SearchViewFragment.
            final SearchViewFragment svf = (SearchViewFragment) srvf;
            if (svf.mResultsBarCount != null && svf.mAdapter != null)
            {
                if (srvf instanceof TreeFragment) {
                    // Tree lists show the tree's result count, while flat lists show the adapter's
                    // current item count.
                    svf.mResultsBarCount.setText(String.valueOf(((CursorWTree) rr.mCursor).mResultCount));
                    svf.mResultsBarProgress.setVisibility(View.GONE);
                }
                else {
                    svf.mResultsBarCount.setText(String.valueOf(svf.mAdapter.getItemCount()));
                    svf.mResultsBarProgress.setVisibility(View.GONE);
                }
            }
        }
        // Clearing mTask first marks nothing as running. If more requests arrived during this run,
        // mQueueAnother makes exactly one rerun with the same input, so several requests collapse
        // into one recompute.
        CursorFilterRecomputer.mTask = null;
        if (CursorFilterRecomputer.mQueueAnother)
        {
            CursorFilterRecomputer.mQueueAnother = false;
            CursorFilterRecomputer.mTask = new RecomputeCursorFilterTask(mInput);
            CursorFilterRecomputer.mTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.RECOMPUTE_CURSOR_FILTER, new Void[0]);
        }
    }

}
