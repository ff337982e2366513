/*
 * Shows a paged leaderboard in an endless RecyclerView, with a contest title and description above
 * it, fed by two cursor loaders from this fragment's LoaderManager: id 33 for the rows and id 34
 * for the contest header. The page window lives in the default SharedPreferences under
 * LEADERBOARD_LOADER_LIMIT and LEADERBOARD_LOADER_OFFSET. recomputeCursor resets that window to
 * 300 and 0 and restarts the list loader, and a preference listener also restarts it whenever
 * either key changes. When a load finishes, a list result marks the page complete on the endless
 * scroll listener, and a contest result fills the two header views from the cursor's first row.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.lists.LeaderboardAdapter;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter2;
import com.taldatra.app.adapters.search.FeedSuggestionsAdapter2;
import com.taldatra.app.loaders.ContestCursorLoader;
import com.taldatra.app.loaders.CursorLoaderNoObserver;
import com.taldatra.app.loaders.LeaderboardLoader;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.SP;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Endless list screen whose loader id and preference keys, returned below, are the same ones
 * checked by onCreateLoader, the load callback and the preference listener.
 */
public class LeaderboardFragment extends EndlessRecyclerViewFragment implements IfFilteringFragment {
    @Override
    public final RecyclerView.Adapter createAdapter() {
        // The adapter receives this fragment as well as the activity.
        return new LeaderboardAdapter(getActivity(), this);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        return new LinearLayoutManager(activity);
    }

    @Override
    public final int getLoaderId() {
        // Must match the id-33 branches in onCreateLoader and onLoadFinishedAfterDrawerClose; id
        // 34 is used separately for the contest header.
        return 33;
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_leaderboard;
    }

    @Override
    public final String getListViewPosIdString() {
        return "LEADERBOARD_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString() {
        return "LEADERBOARD_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd() {
        return "LEADERBOARD_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_leaderboard;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 99;
    }

    @Override
    protected final String searchQuerySPKey() {
        // Key under which searchQuery reads the current query.
        return "LEADERBOARD_SEARCH_QUERY";
    }

    @Override
    protected final AbstractSuggestionsAdapter2 getSearchAdapter() {
        return new FeedSuggestionsAdapter2(getActivity());
    }

    @Override
    public final List<FilterableOfferTypeEnum> filterOfferTypes() {
        // No offer-type list is given; null is returned rather than an empty list.
        return null;
    }

    /**
     * Same toolbar setup as HelpFragment, but on R.id.toolbar_placeholder with menu_leaderboard;
     * it is skipped until both the view and the toolbar exist.
     */
    @Override
    public final void prepareActionBar() {
        if (getView() != null) {
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_placeholder);
            if (toolbar != null) {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_leaderboard);
                toolbar.setTitle(titleResourceId());
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Installs the preference listener and starts the contest loader, both before the superclass
     * setup runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mSPListener is an inherited field; only the two paging keys trigger a reload, and other
        // preference changes are ignored.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            final public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("LEADERBOARD_LOADER_LIMIT") || key.equals("LEADERBOARD_LOADER_OFFSET")) {
                    restartLoader();
                }
            }
        };

        prepareActionBar();

        // the contest loader fills the title and description above the list
        if (getActivity() != null) {
            final LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                // An existing contest loader is force-reloaded so the header is refreshed;
                // otherwise initLoader creates one through onCreateLoader(34), with this fragment
                // as its callbacks.
                final Loader contestLoader = loaderManager.getLoader(34);
                if (contestLoader != null) {
                    contestLoader.forceLoad();
                } else {
                    loaderManager.initLoader(34, null, this);
                }
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        FragmentUtils.prepareFilterIconLevelFeed(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the loader for one of the two ids; any other id throws IllegalArgumentException.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        final CursorLoaderNoObserver loader;

        if (id == 33) {
            // An anonymous subclass with an empty body, so it behaves as a plain
            // LeaderboardLoader.
            loader = new LeaderboardLoader() {
            };
        } else if (id == 34) {
            loader = new ContestCursorLoader();
        } else {
            throw new IllegalArgumentException();
        }

        return loader;
    }

    @Override
    final public void onLoadFinishedAfterDrawerClose(Loader<Cursor> loader, Cursor cursor) {
        // The superclass handling runs first for both loaders.
        super.onLoadFinishedAfterDrawerClose(loader, cursor);

        if (loader.getId() == 33) {
            // Marks the page load complete on the endless scroll listener.
            mEndlessRecyclerViewScrollListener.onLoadComplete();
        } else if (loader.getId() == 34) {
            if (getView() != null) {
                final TextView title = (TextView) getView().findViewById(R.id.section_title);
                final TextView description = (TextView) getView().findViewById(R.id.section_description);

                // The header is updated only when both views exist and the cursor has a first row;
                // a null or empty cursor leaves the previous text in place.
                if (title != null && description != null) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Only the first row is read; getColumnIndexOrThrow throws
                        // IllegalArgumentException if the cursor lacks a title or description
                        // column.
                        final String titleText = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        final String contestText = cursor.getString(cursor.getColumnIndexOrThrow("description"));

                        title.setText(titleText);
                        description.setText(contestText);
                    }
                }
            }
        }
    }

    /**
     * Resets the window to the first 300 rows (limit 300, offset 0) and then restarts the list
     * loader.
     */
    @Override
    public final void recomputeCursor(final SearchViewFragment searchViewFragment) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so
        // restartLoader below already sees them.
        SP.getDef().edit()
                .putInt("LEADERBOARD_LOADER_LIMIT", 300)
                .putInt("LEADERBOARD_LOADER_OFFSET", 0)
                .apply();

        restartLoader();
    }

    @Subscribe(sticky = false)
    public void onEvent(final EventMinutelyTimer ev) {
    }


    @Override
    public final String searchQuery() {
        // Returns an empty string when no query has been stored.
        return SP.getDef().getString(searchQuerySPKey(), "");
    }

    @Override
    public final boolean keepRow() {
        return true;
    }

    @Override
    public final String getLoaderLimitSP() {
        // The same key that the preference listener watches and recomputeCursor writes.
        return "LEADERBOARD_LOADER_LIMIT";
    }

    @Override
    public final String getLoaderOffsetSP() {
        // The same key that the preference listener watches and recomputeCursor resets to 0.
        return "LEADERBOARD_LOADER_OFFSET";
    }
}
