package com.taldatra.app.fragments;

import android.support.v7.widget.LinearLayoutManager;

import com.taldatra.app.adapters.lists.EndlessRecyclerViewScrollListener;
import com.taldatra.app.util.SP;

/** Similar to SearchViewFragment, but maintains an EndlessRecyclerViewScrollListener */
public abstract class EndlessRecyclerViewFragment extends SearchViewFragment {

    /**
     * The RecyclerViewScrollListener implementation to use from the concrete subclasses. Should
     * be instantiated on layout manager and registered to the Recycler View.
     */
    EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;

    /**
     * @return the sharedPreferences key at which the RecyclerView's limit value is stored.
     */
    public abstract String getLoaderLimitSP();

    /**
     * @return the equivalent of getLoaderLimitSP, except for offset
     */
    public abstract String getLoaderOffsetSP();

    /**
     * Builds a fresh scroll listener on each resume, bound to the layout manager the RecyclerView
     * currently has.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Instantiate the recycler view scroll listener with the new layout manager

        if (mEndlessRecyclerViewScrollListener != null)  {
            // Removing the old listener first keeps listeners from piling up across resumes, each
            // writing limit and offset.
            getRecyclerView().removeOnScrollListener(mEndlessRecyclerViewScrollListener);
            mEndlessRecyclerViewScrollListener = null;
        }

        // The layout manager must be a LinearLayoutManager, or this cast throws.
        mEndlessRecyclerViewScrollListener =
                new EndlessRecyclerViewScrollListener((LinearLayoutManager)getRecyclerView().getLayoutManager()) {
                    // Loading itself is not triggered here. The limit and offset are written under
                    // the subclass keys, and apply() saves them asynchronously.
                    @Override
                    public final void onLoadMore(int limit, int offset) {
                        // Store in SharedPreferences
                        SP.getDef().edit()
                                .putInt(getLoaderLimitSP(), limit)
                                .putInt(getLoaderOffsetSP(), offset)
                                .apply();
                    }
                };

        // Register to recycler view
        getRecyclerView().addOnScrollListener(mEndlessRecyclerViewScrollListener);

    }

}
