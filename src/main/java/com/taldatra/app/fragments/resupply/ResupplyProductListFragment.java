/*
 * Lists resupply products from a ProductsLoader cursor in a two-column grid, using the
 * SimpleRecyclerViewFragment base for list setup and scroll-position storage. Loader id 28 is
 * reported through getLoaderId. The list reloads in two cases: an EventReloadProducts restarts the
 * loader, and a change to the RESUPPLY_COLLECTION_ID preference forces the existing loader to
 * fetch again.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.resupply.adapters.ProductListAdapter;
import com.taldatra.app.fragments.resupply.loaders.ProductsLoader;
import com.taldatra.app.util.Events.EventReloadProducts;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResupplyProductListFragment extends SimpleRecyclerViewFragment<Cursor> {
    @Override
    protected void saveState() {

    }

    @Override
    protected void resumeState() {

    }

    @Override
    public int titleResourceId() {
        return 0;
    }

    @Override
    public int layoutResourceId() {
        return R.layout.fragment_simple_recyclerview;
    }

    @Override
    public int fragmentLevel() {
        return 1;
    }

    @Override
    public int fragmentNumber() {
        return 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored because this fragment uses a single loader.
        return new ProductsLoader();
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // The adapter is given this fragment as well as the activity.
        return new ProductListAdapter(this.getActivity(), this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        // Span count 2 places two products per grid row.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        return layoutManager;
    }

    @Override
    public String searchQuery() {
        return null;
    }

    @Override
    public boolean keepRow() {
        return true;
    }

    @Override
    public int getLoaderId() {
        // Distinct from the details fragment's loader 29 and the shipping fragment's loaders 26
        // and 30.
        return 28;
    }

    /**
     * These three keys name where the base class keeps the list's scroll state. They are kept
     * separate from the shipping fragment's keys so the two lists do not overwrite each other.
     */
    @Override
    public String getListViewPosIdString() {
        return "PRODUCTS_LISTVIEW_POS_ID";
    }

    @Override
    public String getListViewPosTopString() {
        return "PRODUCTS_LISTVIEW_POS_TOP";
    }

    @Override
    public String getListViewStackFromEnd() {
        return "PRODUCTS_LISTVIEW_STACK_FROM_END";
    }

    /**
     * Runs on the main thread because restartLoader touches the LoaderManager and the list UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(EventReloadProducts event) {
        // Restarting drops the current loader's data, unlike the preference path below, which
        // reuses the loader and only forces a new fetch.
        restartLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);

        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("RESUPPLY_COLLECTION_ID")) {
                    // Hides the list while the new collection loads, so the old products are not
                    // shown under the new selection.
                    setListShown(false, false, false);
                    LoaderManager loaderManager = getLoaderManager();
                    // The LoaderManager and the loader are each checked for null, so a change
                    // before the loader exists does nothing.
                    if (loaderManager != null) {
                        Loader loader = loaderManager.getLoader(getLoaderId());
                        if (loader != null) {
                            loader.forceLoad();
                        }
                    }
                }
            }
        };

        return v;
    }
}
