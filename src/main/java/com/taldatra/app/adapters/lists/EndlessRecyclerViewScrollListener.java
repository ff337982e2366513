/*
 * Pages a cursor-backed list in windows of limit rows as the user scrolls near either end. Each
 * scroll works out a window offset, asks the subclass to load it through onLoadMore, and marks it
 * pending. The subclass must call onLoadComplete once the load lands, which makes the pending
 * offset current.
 */
package com.taldatra.app.adapters.lists;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.util.SP;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold    = 80;
    private int limit               = 300;
    private int currentOffset;
    private int loadingOffset;
    private boolean loading         = false;
    private LinearLayoutManager     mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // Resumes from the offset saved under FEED_LOADER_OFFSET, or 0.
        currentOffset = SP.getDef().getInt("FEED_LOADER_OFFSET",0);
        loadingOffset = currentOffset;
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        // The casts below need a BaseRecyclerCursorAdapter whose cursor is a
        // FilteredCursorWrapperWCount.
        if ( view == null || view.getAdapter() == null ||
             ((BaseRecyclerCursorAdapter) view.getAdapter()).getCursor() == null ) {
            return;
        }
        RecyclerView.Adapter adapter= view.getAdapter();
        int totalItemCount          = adapter.getItemCount();
        int availableCount          = ((FilteredCursorWrapperWCount) ((BaseRecyclerCursorAdapter) adapter).getCursor()).mAvailableCount;
        int pastVisiblesItems       = 0;
        int lastVisibleItem         = 0;

        if(mLayoutManager instanceof LinearLayoutManager) {
            pastVisiblesItems       = mLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem         = mLayoutManager.findLastVisibleItemPosition();
        }

        int resultOffsetToLoad;

        // Example with limit 300, threshold 80, offset 0 and 1000 rows available: a last visible
        // item of 230 out of 300 gives 310 > 300, so the next window starts at min(700, 150) =
        // 150. Near the top, the window steps back 150 rows but not below 0.
        if (lastVisibleItem + visibleThreshold > totalItemCount) {
            resultOffsetToLoad = Math.min(availableCount-limit, currentOffset+limit/2);
        } else if (pastVisiblesItems - visibleThreshold < 0 ) {
            resultOffsetToLoad = Math.max(0, currentOffset - limit / 2);
        } else {
            return;
        }

        // Already on that window, as at the top with offset 0.
        if(resultOffsetToLoad == currentOffset) {
            return;
        }

        // A pending load for the same offset is not requested twice; a different target replaces
        // it.
        if( !loading || (loading && loadingOffset != resultOffsetToLoad) ) {
            loading = true;
            loadingOffset = resultOffsetToLoad;
            onLoadMore(limit, loadingOffset);
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    public final void onLoadComplete() {
        loading = false;
        currentOffset = loadingOffset;
    }

    public abstract void onLoadMore(int limit, int offset);
}
