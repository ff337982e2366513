/*
 * Shows the resupply cart and turns it into a hosted checkout. A CartLoader cursor fills the list.
 * When a load finishes, onLoadFinishedAfterDrawerClose shows the subtotal, keeps the ETA and
 * shipping address from the first row, and rebuilds mCart from every row. The checkout button
 * builds a Checkout from mCart and the saved address and sends it through the application's
 * buyClient. The returned web URL opens in a Custom Tab, or in a browser if that fails, and errors
 * appear as croutons posted on the EventBus. A change to the stored order id or an EventReloadCart
 * restarts the loader.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import com.taldatra.app.R;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.fragments.resupply.adapters.CartAdapter;
import com.taldatra.app.fragments.resupply.loaders.CartLoader;
import com.taldatra.app.fragments.resupply.loaders.Eta;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventReloadCart;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.TextUtils;
import com.shopify.buy.customTabs.CustomTabActivityHelper;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Address;
import com.shopify.buy.model.Cart;
import com.shopify.buy.model.CartLineItem;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.ProductVariant;
import com.shopify.buy.utils.CurrencyFormatter;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResupplyCartFragment extends SimpleRecyclerViewFragment {

    /**
     * Package-private, like mCart. The anonymous click and checkout callbacks read and change it.
     */
    AppCompatButton mCheckoutButton = null;
    private AppCompatButton mSaveButton = null;
    /**
     * Replaced with a new Cart on every finished load, so it always mirrors the latest cursor. It
     * stays null until the first load completes.
     */
    Cart mCart = null;
    /**
     * Assigned only together with mShippingAddress, and before it, in the same first-row block.
     * Whenever mShippingAddress is non-null, mEta is non-null too, which the checkout note depends
     * on.
     */
    private Eta mEta = null;
    private Address mShippingAddress = null;

    /**
     * Opens the checkout URL with a plain VIEW intent. CustomTabActivityHelper uses it as the
     * fallback when a Custom Tab cannot be shown.
     */
    private final class BrowserFallback implements CustomTabActivityHelper.CustomTabFallback {
        @Override
        public final void openUri(Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent opens in a new task and clears any existing task there, so the browser
            // does not stack on top of the app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(uri);

            try {
                //TRY CHROME FIRST, THEN ANY OTHER BROWSER
                intent.setPackage("com.android.chrome");
                // If no Chrome package can handle the intent, startActivity throws and the catch
                // retries without a package restriction.
                startActivity(intent);
            } catch (Exception e) {
                try {
                    // With the package set to null, any app that handles ACTION_VIEW for this URI
                    // can open it. If this also fails, an alert crouton is posted instead.
                    intent.setPackage(null);
                    startActivity(intent);
                } catch (Exception ex) {
                    //NO BROWSER CAN HANDLE THIS SO POST A CROUTON
                    EventBus.getDefault().post(new EventCrouton(getResources().getString(com.taldatra.app.R.string.default_checkout_error), Style.ALERT));
                }
            }
        }
    }

    @Override
    public final void onLoadFinishedAfterDrawerClose(Loader loader, Object dataObj) {
        Cursor data = (Cursor) dataObj;
        // The superclass gets the cursor first. The rest of this method only reads the cursor and
        // never closes it.
        super.onLoadFinishedAfterDrawerClose(loader, data);

        if (getView() != null) {
            //SHOW THE CART SUBTOTAL
            if (data != null && !data.isClosed()) {
                // Stays 0 when the cursor has no rows, so an empty cart shows a zero subtotal.
                double subTotal = 0;
                if (data.moveToFirst()) {
                    // The total is read from the first row's totalPrice column only, so every row
                    // is expected to carry the cart total.
                    subTotal = data.getDouble(data.getColumnIndexOrThrow("totalPrice"));
                }

                // The amount is always formatted as USD, using the device locale only for
                // separators and symbol placement.
                NumberFormat formatter = CurrencyFormatter.getFormatter(Locale.getDefault(), "USD");
                TextView subTotalText = (TextView) getView().findViewById(com.taldatra.app.R.id.cart_subtotal);
                subTotalText.setText(formatter.format(subTotal));
            }
        }

        // Only the first row is read for the ETA and address. If the cursor is empty or closed,
        // the previous mEta and mShippingAddress are kept.
        if (data != null && !data.isClosed() && data.moveToFirst()) {
            //GRAB THE ETA AND SHIPPING ADDRESS IF USER HAS SELECTED ONE
            long eta = data.getLong(data.getColumnIndexOrThrow("eta"));
            mEta = new Eta(eta);
            String shippingAddress1 = data.getString(data.getColumnIndexOrThrow("shippingAddress1"));
            String shippingAddress2 = data.getString(data.getColumnIndexOrThrow("shippingAddress2"));
            String shippingCity = data.getString(data.getColumnIndexOrThrow("shippingCity"));
            String shippingState = data.getString(data.getColumnIndexOrThrow("shippingState"));
            String shippingZip = data.getString(data.getColumnIndexOrThrow("shippingZip"));

            mShippingAddress = new Address();
            mShippingAddress.setAddress1(shippingAddress1);
            mShippingAddress.setAddress2(shippingAddress2);
            mShippingAddress.setCity(shippingCity);
            mShippingAddress.setProvinceCode(shippingState);
            mShippingAddress.setZip(shippingZip);
        }

        // A fresh cart is created even when the cursor is null or closed, so a failed load leaves
        // an empty cart rather than stale items.
        mCart = new Cart();
        if (data != null && !data.isClosed() && data.moveToFirst()) {
            do {
                ProductVariant productVariant = new ProductVariant();
                // Each row is one variant. setFromCursor fills it from the same row, and its
                // quantity comes from the quantity column.
                productVariant.setFromCursor(data);
                int quantity = data.getInt(data.getColumnIndexOrThrow("quantity"));

                mCart.setVariantQuantity(productVariant, quantity);
            } while (data.moveToNext());
        }
    }

    @Override
    public final int titleResourceId() {
        // A value of 0 supplies no title resource for this screen.
        return 0;
    }

    @Override
    public final int layoutResourceId() {
        return com.taldatra.app.R.layout.fragment_cart;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only a change to RESUPPLY_ORDER_ID restarts the loader, such as the new random id
        // written by the OrdersFragment buttons. Other keys are ignored.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("RESUPPLY_ORDER_ID")) {
                    restartLoader();
                }
            }
        };

        mCheckoutButton = (AppCompatButton) v.findViewById(com.taldatra.app.R.id.cart_checkout);
        mCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checkout is only attempted when the cart has at least one line item. Otherwise
                // the else branch posts an info crouton.
                if (mCart != null && mCart.getLineItems() != null && mCart.getLineItems().size() != 0) {
                    // The button stays disabled while the request is in flight, so repeated taps
                    // cannot start a second checkout. Both callbacks enable it again.
                    mCheckoutButton.setEnabled(false);

                    final Checkout checkout = new Checkout(mCart);

                    if (mShippingAddress != null) {
                        // A fixed first name, last name and US country code are set on the address
                        // before it is checked.
                        mShippingAddress.setFirstName("First Name");
                        mShippingAddress.setLastName("Last Name");
                        mShippingAddress.setCountryCode("US");

                        // When only the second line is filled, it moves up to become the first
                        // line. For example, address1 "" and address2 "Unit 4" become address1
                        // "Unit 4" and address2 "".
                        if (TextUtils.isEmpty(mShippingAddress.getAddress1()) && !TextUtils.isEmpty(mShippingAddress.getAddress2())) {
                            mShippingAddress.setAddress1(mShippingAddress.getAddress2());
                            mShippingAddress.setAddress2("");
                        }

                        if (!TextUtils.isEmpty(mShippingAddress.getAddress1()) && !TextUtils.isEmpty(mShippingAddress.getCity()) &&
                                !TextUtils.isEmpty(mShippingAddress.getProvinceCode()) && !TextUtils.isEmpty(mShippingAddress.getZip())) {
                            checkout.setShippingAddress(mShippingAddress);
                        }

                        // The ETA is written into the note using the full month name, a two-digit
                        // day and a four-digit year. The note is only added when a shipping
                        // address was loaded.
                        checkout.setNote("ETA: " + DateFormat.format("MMMM dd, yyyy", new Date(mEta.mEta)));
                    }

                    MyApplication.getInstance().buyClient.createCheckout(checkout, new Callback<Checkout>() {
                        @Override
                        public void success(Checkout checkout) {
                            // The button is re-enabled before the activity check, so it does not
                            // stay disabled if the fragment has been detached.
                            mCheckoutButton.setEnabled(true);

                            final String webUrl = checkout.getWebUrl();

                            // The callback can arrive after the fragment has left its activity. In
                            // that case there is no theme or context to open the tab, so it
                            // returns.
                            if (getActivity() == null)
                                return;

                            TypedValue typedValue = new TypedValue();
                            // The tab toolbar takes the theme's colorPrimary so the checkout page
                            // matches the app's color.
                            getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                            int color = typedValue.data;

                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                    .setToolbarColor(color)
                                    .setShowTitle(false)
                                    .build();

                            CustomTabActivityHelper.openCustomTab(
                                    getActivity(), customTabsIntent, Uri.parse(webUrl), new BrowserFallback());
                        }

                        @Override
                        public void failure(BuyClientError error) {
                            mCheckoutButton.setEnabled(true);

                            String errorMsg = "";

                            // The position of each entry in the returned list is taken as the
                            // index of the matching line in mCart.getLineItems().
                            List<Map<String, String>> quantityErrors = error.getLineItemErrors("quantity");
                            if (quantityErrors != null) {
                                int numPositions = quantityErrors.size();
                                for (int i = 0; i < numPositions; ++i) {
                                    Map<String, String> lineItemErrorMap = quantityErrors.get(i);
                                    if (lineItemErrorMap != null) {
                                        // Only the not_enough_in_stock message is used. For
                                        // example, two out-of-stock items give two lines of the
                                        // form "title: message" joined by a newline.
                                        String quantityError = lineItemErrorMap.get("not_enough_in_stock");
                                        if (quantityError != null) {

                                            CartLineItem lineItem = mCart.getLineItems().get(i);
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                errorMsg += "\n";
                                            }

                                            errorMsg += lineItem.getVariant().getProductTitle() + ": " + quantityError;
                                        } else {
                                            // an error of a type we don't recognize, so stop parsing and show nothing
                                            errorMsg = "";
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // When no quantity errors are returned, a missing network is
                                // reported first. Otherwise the raw response body from the error
                                // is shown.
                                if (!NetworkUtil.isAnyNetworkAvailable()) {
                                    errorMsg = "No network connection available.";
                                } else {
                                    errorMsg = error.retrofitErrorBody;
                                }
                            }

                            // An empty message, such as one cleared by an unrecognized quantity
                            // error, posts no crouton.
                            if (!TextUtils.isEmpty(errorMsg))
                                EventBus.getDefault().post(new EventCrouton(errorMsg, Style.ALERT));
                        }
                    });
                } else {
                    EventBus.getDefault().post(new EventCrouton("Your cart is empty. Please add items to your cart.", Style.INFO));
                }
            }
        });

        mSaveButton = (AppCompatButton) v.findViewById(com.taldatra.app.R.id.cart_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts screen number 7, the same value OrdersFragment returns from
                // fragmentNumber.
                EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 7,
                        Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
            }
        });

        //WARM UP THE BROWSER FOR THE CHECKOUT PAGE
        final CustomTabActivityHelper helper = new CustomTabActivityHelper();
        // Binds to the Custom Tabs service early, so the checkout page can open faster when the
        // user taps checkout.
        helper.bindCustomTabsService(getActivity());
        Uri chrome = Uri.parse("http://checkout.shopify.com");

        // mayLaunchUrl needs a connected client. When the helper has none yet, the warm-up is
        // skipped.
        if (helper.mClient != null) {
            helper.mayLaunchUrl(chrome, null, null);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //ADD A DIVIDER BETWEEN THE CART ROWS
        DividerItemDecoration decoration = new DividerItemDecoration(getRecyclerView().getContext(), LinearLayoutManager.VERTICAL);
        getRecyclerView().addItemDecoration(decoration);
    }

    @Override
    protected final void saveState() {
    }

    @Override
    protected final void resumeState() {
    }

    //REQUIRED OVERRIDES
    @Override
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        return new CartAdapter(getActivity(), this);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        return new LinearLayoutManager(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CartLoader();
    }

    @Override
    public final int getLoaderId() {
        // Differs from the loader id 25 used by OrdersFragment.
        return 31;
    }

    @Override
    public final String getListViewPosIdString() {
        return "CART_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString() {
        return "CART_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd() {
        return "CART_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public final boolean keepRow() {
        // Returns true here, while OrdersFragment returns false. The base class decides what the
        // flag means.
        return true;
    }

    @Override
    public final String searchQuery() {
        return null;
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventReloadCart ev) {
        // Runs on the main thread, so the reload goes through the same loader path as a preference
        // change. When it finishes, onLoadFinishedAfterDrawerClose rebuilds mCart from the new
        // cursor.
        restartLoader();
    }
}
