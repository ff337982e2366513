/*
 * Shows a list of resupply collections in a RecyclerView, filled from a Cursor that
 * CollectionsLoader produces under loader id 27 and bound through CollectionListAdapter. The base
 * SimpleRecyclerViewFragment drives the hooks overridden here. This class supplies the adapter, a
 * vertical linear layout, no search query, and the key strings for the list's position state. The
 * list is reloaded through restartLoader when the RESUPPLY_COLLECTION_ID preference changes or
 * when an EventReloadCollections event arrives on the bus.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.resupply.adapters.CollectionListAdapter;
import com.taldatra.app.fragments.resupply.loaders.CollectionsLoader;
import com.taldatra.app.util.Events.EventReloadCollections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResupplyCollectionsFragment extends SimpleRecyclerViewFragment<Cursor> {

    @Override public final int titleResourceId() { return 0; }
    @Override protected final void resumeState() { }
    @Override protected final void saveState() { }
    @Override public final int layoutResourceId() { return R.layout.fragment_resupply_collections; }
    @Override public final int fragmentNumber() {
        return 987;
    }
    @Override public final int fragmentLevel() {
        return 1;
    }


    @Override
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        return new CollectionListAdapter(getActivity(), this);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(final Activity activity) {
        return new LinearLayoutManager(activity);
    }

    @Override
    public final boolean keepRow() {
        return true;
    }

    @Override
    public final String searchQuery() {
        return null;
    }

    /**
     * onCreateLoader ignores the id it is given, so whatever loader is created under 27 is always
     * a CollectionsLoader.
     */
    @Override public final int getLoaderId() { return 27; }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned into the inherited mSPListener field after super.onViewCreated has run. Only a
        // change to RESUPPLY_COLLECTION_ID restarts the loader; writes to any other preference key
        // leave the list as it is.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if(key.equals("RESUPPLY_COLLECTION_ID")) {
                    restartLoader();
                }
            }
        };
    }

    @Override
    public final String getListViewPosIdString() {
        return "COLLECTIONS_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString() {
        return "COLLECTIONS_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd() {
        return "COLLECTIONS_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Neither id nor args is used; each call builds a fresh CollectionsLoader with no
        // arguments.
        return new CollectionsLoader();

    }

    /**
     * Delivered on the main thread, so restartLoader runs on the UI thread even when the event is
     * posted from a worker. Because sticky is false, an event posted before this fragment
     * subscribed is not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(EventReloadCollections ev) {
        restartLoader();
    }


}
