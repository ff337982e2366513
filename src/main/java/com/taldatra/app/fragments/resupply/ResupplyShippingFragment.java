/*
 * Serves as the shipping step of resupply checkout, with a list of saved shipping entries and
 * free-text address fields. Two loaders feed it: id 26 (getLoaderId) loads the list through
 * ShippingListLoader, and id 30, started in onActivityCreated, loads a stored address. When id 30
 * finishes, the first row is turned into a Shipping and posted as EventShippingLoaded. Every edit
 * to the four address inputs posts an EventShippingIdClicked with no id and the combined address
 * text.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.resupply.adapters.ShippingAdapter;
import com.taldatra.app.fragments.resupply.loaders.Shipping;
import com.taldatra.app.fragments.resupply.loaders.ShippingAddressLoader;
import com.taldatra.app.fragments.resupply.loaders.ShippingListLoader;
import com.taldatra.app.util.Events.EventShippingIdClicked;
import com.taldatra.app.util.Events.EventShippingLoaded;
import com.taldatra.app.util.SP;
import com.shopify.buy.model.Address;

import org.greenrobot.eventbus.EventBus;

public final class ResupplyShippingFragment extends SimpleRecyclerViewFragment {
    private EditText mInputAddress1;
    private EditText mInputCity;
    private EditText mInputState;
    private EditText mInputZip;

    public ResupplyShippingFragment() {
    }

    @Override
    public void onLoadFinishedAfterDrawerClose(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        // The base class handles results from both loaders first. Only loader 30's cursor is then
        // read as a single stored address.
        super.onLoadFinishedAfterDrawerClose(loader, cursor);
        if (loader.getId() == 30 && cursor != null) {
            try {
                // moveToFirst returns false on an empty cursor, so no event is posted when no
                // address is stored.
                Boolean cursorHasAtLeastOneItem = !cursor.isClosed() && cursor.moveToFirst();
                if (cursorHasAtLeastOneItem) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, which ends up in the catch below and posts nothing.
                    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("shippingId"));
                    final Address address = new Address();
                    address.setAddress1(cursor.getString(cursor.getColumnIndexOrThrow("shippingAddress1")));
                    address.setAddress2(cursor.getString(cursor.getColumnIndexOrThrow("shippingAddress2")));
                    address.setCity(cursor.getString(cursor.getColumnIndexOrThrow("shippingCity")));
                    address.setProvinceCode(cursor.getString(cursor.getColumnIndexOrThrow("shippingState")));
                    address.setZip(cursor.getString(cursor.getColumnIndexOrThrow("shippingZip")));
                    // The stored row's id is wrapped as present, unlike the typed-in address,
                    // which is posted with an absent id.
                    final Shipping shipping = new Shipping(Optional.of(id), address);
                    EventBus.getDefault().post(new EventShippingLoaded(shipping));
                }
            } catch (final Exception e) {
                e.toString();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputAddress1= (EditText) view.findViewById(R.id.input_address_1);
        mInputCity = (EditText) view.findViewById(R.id.input_city);
        mInputState = (EditText) view.findViewById(R.id.input_state_code);
        mInputZip = (EditText) view.findViewById(R.id.input_zip);
        // One watcher is shared by all four inputs, so an edit in any field rebuilds the whole
        // string. For example, the inputs "1 Main St", "Springfield", "IL" and "62701" give "1
        // Main St, Springfield, IL 62701".
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String newShippingAddressString = mInputAddress1.getText() +
                        ", " + mInputCity.getText() + ", " + mInputState.getText() +
                        " " + mInputZip.getText();
                // The absent id marks the address as typed in rather than picked from the saved
                // list. An event is posted on each text change.
                EventBus.getDefault().post(new EventShippingIdClicked(Optional.<Long>absent(), newShippingAddressString));
            }
        };

        mInputAddress1.addTextChangedListener(textWatcher);
        mInputCity.addTextChangedListener(textWatcher);
        mInputState.addTextChangedListener(textWatcher);
        mInputZip.addTextChangedListener(textWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 30 reaches onCreateLoader's else branch and so gets a ShippingAddressLoader.
        getLoaderManager().initLoader(30, null, this);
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
    public int getLoaderId() {
        // Id 26 is the one onCreateLoader maps to ShippingListLoader.
        return 26;
    }

    @Override
    public String searchQuery() {
        // Falls back to an empty string when no query has been stored.
        return SP.getDef().getString("SHIPPING_SEARCH_QUERY", "");
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        return new ShippingAdapter(this.getActivity(), this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        // A vertical single-column list, unlike the product grid.
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public String getListViewPosIdString() {
        // These three keys name where the base class keeps this list's scroll state, separate from
        // the product list's keys.
        return "SHIPPING_LISTVIEW_POS_ID";
    }

    @Override
    public String getListViewPosTopString() {
        return "SHIPPING_LISTVIEW_POS_TOP";
    }

    @Override
    public String getListViewStackFromEnd() {
        return "SHIPPING_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public boolean keepRow() {
        return true;
    }

    @Override
    public int titleResourceId() {
        return 0;
    }

    @Override
    protected void resumeState() {

    }

    @Override
    protected void saveState() {

    }

    @Override
    public int layoutResourceId() {
        return R.layout.fragment_resupply_shipping;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 26 yields the list loader; any other id, including 30, yields the address
        // loader.
        if(id == 26) {
            return new ShippingListLoader();
        } else {
            return new ShippingAddressLoader(getActivity());
        }
    }
}
