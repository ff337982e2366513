/*
 * Shows the list of resupply orders in a RecyclerView fed by an OrdersLoader cursor, with a
 * toolbar back button and two buttons that start a new order. Both new-order buttons write a fresh
 * random order id and reset the active page in the default shared preferences, then post an
 * EventShowFragment for screen 19. On activity creation it starts InventoryDownloaderService when
 * the last recorded inventory download is at least a day old. An EventReloadCart posted on the bus
 * restarts the loader.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.dialogs.ResupplyInfoDialog;
import com.taldatra.app.fragments.resupply.adapters.OrdersAdapter;
import com.taldatra.app.fragments.resupply.loaders.OrdersLoader;
import com.taldatra.app.services.shopping.InventoryDownloaderService;
import com.taldatra.app.util.Events.EventReloadCart;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Supplies the hooks SimpleRecyclerViewFragment asks for: adapter, layout manager, loader and
 * loader id, layout and title resources, and the preference key strings.
 */
public class OrdersFragment extends SimpleRecyclerViewFragment<Cursor> {

    private boolean isFetching = false;

    @Override
    public final RecyclerView.Adapter createAdapter() {
        return new OrdersAdapter(getActivity(), this);
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_orders;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_orders;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 7;
    }

    @Override
    public final void prepareActionBar() {
        // getView is null until onCreateView has returned a view, so the toolbar setup is skipped
        // in that case.
        if (getView() != null) {
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            if (toolbar != null) {
                // Clearing the menu before inflating stops items from an earlier call from piling
                // up when this runs more than once.
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_blank);
                toolbar.setTitle(R.string.title_fragment_orders);
                toolbar.setNavigationIcon(R.drawable.md_nav_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View locationAction = v.findViewById(R.id.btnLocation);
        locationAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //START A NEW ORDER WITH A RANDOM ID
                SP.getDef().edit().putLong("RESUPPLY_ORDER_ID", new Random().nextLong()).apply();
                SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0).apply();

                //GO TO THE RESUPPLY SCREEN
                EventBus.getDefault().post(
                        new EventShowFragment(EventShowFragment.Type.REGULAR, 19,
                                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent())
                );
            }
        });

        // Has the same effect as the btnLocation handler, but both preference writes go through
        // one editor and a single apply before the same show-fragment event is posted.
        View createPackageBut = v.findViewById(R.id.btnNewOrder);
        createPackageBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //START A NEW ORDER WITH A RANDOM ID
                SP.getDef().edit()
                        .putLong("RESUPPLY_ORDER_ID", new Random().nextLong())
                        .putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0)
                        .apply();

                //GO TO THE RESUPPLY SCREEN
                EventBus.getDefault().post(
                        new EventShowFragment(EventShowFragment.Type.REGULAR, 19,
                                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent())
                );
            }
        });

        // Tapping the info view opens ResupplyInfoDialog on the hosting activity.
        View infoIcon = v.findViewById(R.id.infoText);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResupplyInfoDialog.showDialog(getActivity());
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run at this point, so the toolbar lookup in prepareActionBar
        // finds the inflated view.
        prepareActionBar();

        super.onActivityCreated(savedInstanceState);

        //REFRESH THE INVENTORY IF THE LAST SUCCESSFUL DOWNLOAD IS A DAY OLD OR MORE
        final long lastSuccessfullInvDown = SP.getDef().getLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", 0);
        // Compares the time since the stored timestamp with 86,400,000 ms (24 × 60 × 60 × 1000,
        // one day). When no timestamp is stored, the default of 0 makes the difference equal to
        // the whole current epoch time, so the download always starts on a first run.
        if (System.currentTimeMillis() - lastSuccessfullInvDown >= 86400000L) {
            //==== DOWNLOAD THE PRODUCT INVENTORY FROM THE SHOPIFY SHOP ===============================
            Intent i = new Intent(MyApplication.getInstance(), InventoryDownloaderService.class);
            // The service is started through the application instance rather than this fragment,
            // and it gets type 0 as an extra.
            i.putExtra("type", 0);
            MyApplication.getInstance().startService(i);
        }
    }

    @Override
    public final boolean keepRow() {
        // Returns false here, while ResupplyCartFragment returns true. The base class decides what
        // the flag means.
        return false;
    }

    /**
     * Left empty, along with resumeState, so this fragment saves and restores nothing of its own.
     */
    @Override
    protected final void saveState() {
    }

    @Override
    protected final void resumeState() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isFetching) {
            isFetching = true;

        }
    }

    //REQUIRED OVERRIDES
    @Override
    public final RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        return new LinearLayoutManager(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a new OrdersLoader on every call and ignores id and args.
        return new OrdersLoader();
    }

    @Override
    public final int getLoaderId() {
        // Differs from the id 31 used by ResupplyCartFragment.
        return 25;
    }

    @Override
    public final String getListViewPosIdString() {
        // The ORDERS_ prefix keeps these preference keys apart from the cart fragment's CART_
        // keys.
        return "ORDERS_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString() {
        return "ORDERS_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd() {
        return "ORDERS_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public final String searchQuery() {
        return null;
    }

    /**
     * Delivered on the main thread, so restartLoader runs on the UI thread even when the event is
     * posted from elsewhere.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventReloadCart ev) {
        restartLoader();
    }
}
