/*
 * Shows the feed as a vertically scrolling list whose rows come from a FeedLoader cursor, with
 * paging driven by the FEED_LOADER_LIMIT and FEED_LOADER_OFFSET preferences. The superclass calls
 * the overrides here for its adapter, layout, loader id, preference keys and toolbar. A preference
 * listener, assigned before the superclass's onActivityCreated runs, restarts the loader when
 * paging keys change and resets paging when filter, sort or trail keys change. Event-bus handlers
 * refresh row times, reload, scroll to a given event, or post a crouton when a sync cannot start.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.adapters.lists.FeedAdapter;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter2;
import com.taldatra.app.adapters.search.FeedSuggestionsAdapter2;
import com.taldatra.app.loaders.FeedLoader;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.Events.EventReloadFeed;
import com.taldatra.app.util.Events.EventScrollFeedToPosition;
import com.taldatra.app.util.Events.EventSyncFailureNetwork;
import com.taldatra.app.util.Events.EventSyncSuccess;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The activity feed (drawer fragment 3): the newest edits, photos, reports and hikers on the trail, a page at a time */
public class FeedFragment extends EndlessRecyclerViewFragment {

    @Override
    public final RecyclerView.Adapter createAdapter() {
        // The adapter gets this fragment as well as the activity, so it can call back into it.
        return new FeedAdapter(getActivity(), this);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        return new LinearLayoutManager(activity);
    }

    @Override
    public final int getLoaderId() {
        // Same value as fragmentNumber().
        return 3;
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_feed;
    }

    @Override
    public final String getListViewPosIdString() {
        return "FEED_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString() {
        return "FEED_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd() {
        return "FEED_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_feed;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 3;
    }

    @Override
    protected final String searchQuerySPKey() {
        return "FEED_SEARCH_QUERY";
    }

    @Override
    protected final AbstractSuggestionsAdapter2 getSearchAdapter() {
        return new FeedSuggestionsAdapter2(getActivity());
    }

    @Override
    public final void prepareActionBar() {
        // Without a view there is no toolbar to set up, so nothing happens.
        if (getView() != null) {
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                // Clearing first keeps repeated calls from adding the feed menu's items a second
                // time.
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_feed);
                toolbar.setTitle(titleResourceId());
                toolbar.setNavigationIcon(R.drawable.hamburger_arrow);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The hamburger-arrow icon behaves like the system back button.
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Paging keys only reload, keeping the current limit and offset; filter, sort and trail
        // keys go through recomputeCursor, which sets limit and offset back to their first-page
        // values.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("FEED_LOADER_LIMIT") || key.equals("FEED_LOADER_OFFSET")) {
                    restartLoader();
                } else if (key.startsWith("FEED_FILTER_") || key.equals("FEED_SORT_TYPE") || key.equals("SELECTED_TRAIL")) {
                    // the filter or sort popup changed the feed: show it again from its first page
                    recomputeCursor(FeedFragment.this);
                }
            }
        };
        // The toolbar is set up before the superclass's own onActivityCreated work.
        prepareActionBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Sets the filter icon from the feed's filter state; the rest of the menu is left as
        // prepareActionBar inflated it.
        FragmentUtils.prepareFilterIconLevelFeed(menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // An empty anonymous subclass: it behaves exactly like FeedLoader.
        return new FeedLoader() {
        };
    }

    @Override
    public final void onLoadFinishedAfterDrawerClose(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinishedAfterDrawerClose(loader, cursor);
        // The endless scroll listener may not exist yet; when it does, it is told that the page
        // load has finished.
        if (mEndlessRecyclerViewScrollListener != null) {
            mEndlessRecyclerViewScrollListener.onLoadComplete();
        }
    }

    @Override
    public final void recomputeCursor(final SearchViewFragment searchViewFragment) {
        // For example, after paging to offset 600 this puts the offset back to 0 with a limit of
        // 300; the searchViewFragment argument is not used.
        SP.getDef().edit()
                .putInt("FEED_LOADER_LIMIT", 300)
                .putInt("FEED_LOADER_OFFSET", 0)
                .apply();
        restartLoader();
    }

    // the cards say how long ago each event was
    @Subscribe(sticky = false)
    public void onEvent(final EventMinutelyTimer ev) {
        // Rebinding every row refreshes each card's "time ago" text without reloading the cursor.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread, whatever thread posted the event.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventReloadFeed ev) {
        restartLoader();
    }

    @Subscribe(sticky = false)
    public void onEvent(final EventScrollFeedToPosition ev) {
        if (mAdapter == null) {
            return;
        }
        // Item ids come from the same FeedAdapter.getHashCode over changeset id, event type and
        // user id, so a linear scan finds the first matching row; with no match the list does not
        // move.
        final long hashCode = FeedAdapter.getHashCode(ev.mChangesetid, ev.mEventtype, ev.mUser_id);
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            if (mAdapter.getItemId(position) == hashCode) {
                scrollPositionToMiddleOfScreen(position);
                return;
            }
        }
    }

    @Subscribe(sticky = false)
    public void onEvent(final EventSyncSuccess ev) {
        // A detached fragment has no activity, and then the event is dropped; otherwise the reload
        // is moved onto the UI thread.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    restartLoader();
                }
            });
        }
    }

    // a sync asked for from the feed's menu could not start
    @Subscribe(sticky = false)
    public void onEvent(final EventSyncFailureNetwork ev) {
        // NO_WIFI gets the Wi-Fi hint; any other availability value gets the offline message.
        if (ev.mSyncNetworkAvailability == NetworkUtil.SyncNetworkAvailability.NO_WIFI) {
            EventBus.getDefault().post(new EventCrouton("Sync waits for Wi-Fi (see Settings).", Style.INFO));
        } else {
            EventBus.getDefault().post(new EventCrouton("No network: the feed will sync when you are back online.", Style.INFO));
        }
    }

    @Override
    public final String searchQuery() {
        // Same key as searchQuerySPKey(); an empty string is returned when no query has been
        // saved.
        return SP.getDef().getString("FEED_SEARCH_QUERY", "");
    }

    @Override
    public final boolean keepRow() {
        return true;
    }

    @Override
    public final String getLoaderLimitSP() {
        // These two keys are the ones the preference listener watches to restart the loader.
        return "FEED_LOADER_LIMIT";
    }

    @Override
    public final String getLoaderOffsetSP() {
        return "FEED_LOADER_OFFSET";
    }
}
