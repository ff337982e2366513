/*
 * Drives MainActivity's resupply order pages against a local ShopServer, on the port named in the
 * app's resources. Before each test, the inventory downloader runs once so the database holds the
 * shop's products. After each test, the activity is torn down, the test's event bus subscription
 * is dropped and the server is stopped. showOrder stores the order id and the starting page in
 * preferences before the activity is built, and page finds the child fragment of the wanted type.
 * The other helpers type, click rows, add to the cart, check out and query the master provider,
 * and most steps poll because loads and network calls finish off the test thread.
 */
package com.taldatra.app.fragments.resupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.services.shopping.InventoryDownloaderService;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventEtaDatePicked;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;
import com.taldatra.shopserver.ShopServer;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResupplyOrderFragmentTest {
    private ShopServer mShop;
    private ActivityController<MainActivity> mHost;
    private Activity mActivity;
    private ResupplyOrderFragment mOrder;
    /**
     * Written by the event bus subscriber and polled by waitFor; volatile so that a value written
     * on the posting thread is seen by the polling loop.
     */
    private volatile String mCrouton;

    @Before
    public void startShopAndRefreshInventory() throws Exception {
        mShop = ShopServer.start(Integer.parseInt(MyApplication.getInstance().getString(R.string.shop_server_port)));
        // Type 0 and startCommand run the download directly; waitFor then polls until the
        // downloader records the time of a successful run in preferences.
        Robolectric.buildService(InventoryDownloaderService.class, new Intent().putExtra("type", 0)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return SP.getDef().getLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", 0) > 0; }
        });
    }

    @After
    public void stopShop() {
        // Relies on showOrder having run, because mHost is set only there.
        mHost.pause().stop().destroy();
        // Only the stock test registers, so this check avoids unregistering a subscriber that was
        // never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mShop.stop();
    }

    @Subscribe
    public void onEvent(EventCrouton ev) {
        mCrouton = ev.mText;
    }

    /** ETA, a typed address, a collection, a product's second variant twice into the cart, checkout: the shop's page shows the total. */
    @Test
    public void orderBuiltPageByPageChecksOutWithTheComputedTotal() throws Exception {
        showOrder(42L, 0);
        // Posted straight to the bus instead of picking a date on the page's calendar.
        EventBus.getDefault().post(new EventEtaDatePicked(1498867200000L)); // as the ETA page's calendar posts it
        mOrder.getView().findViewById(R.id.next).performClick();
        idle();
        typeAddress("1 Main St", "Damascus", "VA", "24236");
        mOrder.getView().findViewById(R.id.next).performClick();
        // The row counts 3 and 4 must match the shop's catalogue, or the wait inside clickRow
        // times out.
        clickRow(ResupplyCollectionsFragment.class, 0, 3); // Gear and Supplies, Snacks, Trail Meals
        clickRow(ResupplyProductListFragment.class, 1, 4); // Blister Kit, Fuel Canister, ...
        // The details page's fourth child holds one RadioGroup per option; the product here has
        // one group with two variants.
        final ViewGroup variants = (ViewGroup) ((ViewGroup) page(ResupplyProductDetailsFragment.class).getView()).getChildAt(3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return variants.getChildCount() == 1 && ((RadioGroup) variants.getChildAt(0)).getChildCount() == 2; }
        });
        ((RadioGroup) variants.getChildAt(0)).getChildAt(1).performClick(); // 230 g
        // Each press of the add button raises the line's quantity by one, so the two calls wait
        // for 1 and then for 2.
        addToCart(1);
        addToCart(2);
        mOrder.getView().findViewById(R.id.next).performClick();
        // Two units of the 8.95 variant give 17.90; checkout waits for that subtotal before it
        // presses the button.
        checkout("$17.90");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(mActivity).peekNextStartedActivity() != null; }
        });
        // The started activity's data is a URL on the shop server, and its page is read whole to
        // check the order's lines and total.
        final String page = new Scanner(new URL(shadowOf(mActivity).getNextStartedActivity().getData().toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("2 x Fuel Canister - 230 g at $8.95") && page.contains("ETA: July 01, 2017")
                && page.contains("Ship to: 1 Main St, Damascus, VA 24236") && page.contains("Total: $17.90 USD"));
        // Checks that the typed address was also saved into the order's row.
        assertEquals("1 Main St, Damascus, VA 24236", query("SELECT shippingAddress1 || ', ' || shippingCity || ', ' || shippingState || ' ' || shippingZip FROM unsubmittedOrders WHERE orderId=42"));
    }

    /** The shop refuses a checkout beyond its stock, and the cart says which product and how many are left. */
    @Test
    public void checkoutBeyondTheStockSaysHowManyAreLeft() throws Exception {
        ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER)
                .getLocalContentProvider()).myOpenHelper.getWritableDatabase().execSQL("INSERT INTO cartLineItems (orderId, productId, variantId, quantity) VALUES (43, 301, 3012, 5)");
        // Registered before the activity is built, so the stock crouton cannot be posted before
        // the subscriber is in place.
        EventBus.getDefault().register(this);
        // Page 5 opens straight on the cart, where five units of an 8.95 variant make 5 × 8.95 =
        // 44.75.
        showOrder(43L, 5);
        checkout("$44.75");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return mCrouton != null; }
        });
        // The shop has 3 of the product in stock, so a checkout of 5 is refused with this text.
        assertEquals("Fuel Canister: only 3 left in stock", mCrouton);
    }

    /** A typed address without a state keeps its zip as the zip, and a cleared one leaves the order's fields empty. */
    @Test
    public void typedAddressFieldsKeepTheirPlaces() throws Exception {
        // Page 1 is the shipping page, so the address can be typed at once.
        showOrder(44L, 1);
        typeAddress("1 Main St", "Damascus", "", "24236");
        mOrder.getView().findViewById(R.id.next).performClick();
        waitFor(new Callable<Boolean>() {
            // An empty state leaves an empty field between city and zip, which shows the zip was
            // not moved into the state's place.
            public Boolean call() { return "1 Main St|Damascus||24236".equals(query(ADDRESS)); }
        });
        // Back must return to the shipping page, or page() fails with an AssertionError in
        // typeAddress.
        mActivity.onBackPressed();
        idle();
        typeAddress("", "", "", "");
        mOrder.getView().findViewById(R.id.next).performClick();
        waitFor(new Callable<Boolean>() {
            // Four empty fields give three separators and nothing else; SQLite's || yields NULL if
            // any column is NULL, and query would then return null, so the fields must be stored
            // as empty strings.
            public Boolean call() { return "|||".equals(query(ADDRESS)); }
        });
    }

    /**
     * Joins the four address columns with '|', so one string shows which column holds which value.
     */
    private static final String ADDRESS = "SELECT shippingAddress1 || '|' || shippingCity || '|' || shippingState || '|' || shippingZip FROM unsubmittedOrders WHERE orderId=44";

    /** Types the shipping page's fields, as a user does. */
    private void typeAddress(String address1, String city, String state, String zip) {
        final View shipping = page(ResupplyShippingFragment.class).getView();
        ((EditText) shipping.findViewById(R.id.input_address_1)).setText(address1);
        ((EditText) shipping.findViewById(R.id.input_city)).setText(city);
        ((EditText) shipping.findViewById(R.id.input_state_code)).setText(state);
        ((EditText) shipping.findViewById(R.id.input_zip)).setText(zip);
    }

    private void showOrder(long orderId, int page) {
        // apply() updates the in-memory preferences at once, so the activity built next reads
        // these values.
        SP.getDef().edit().putLong("RESUPPLY_ORDER_ID", orderId).putInt("RESUPPLY_ORDER_ACTIVE_PAGE", page).apply();
        mHost = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mHost.get();
        // Type 19 shows the order pages, which are found below under the tag "19".
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 19, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        idle();
        mOrder = (ResupplyOrderFragment) mActivity.getFragmentManager().findFragmentByTag("19");
    }

    private void checkout(final String subtotal) throws Exception {
        final View cart = page(ResupplyCartFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            // The subtotal is polled because the cart fills after the page appears.
            public Boolean call() { return subtotal.equals(((TextView) cart.findViewById(R.id.cart_subtotal)).getText().toString()); }
        });
        cart.findViewById(R.id.cart_checkout).performClick();
    }

    private void addToCart(final int quantity) throws Exception {
        page(ResupplyProductDetailsFragment.class).getView().findViewById(R.id.checkout_button).performClick();
        waitFor(new Callable<Boolean>() {
            // Fixed to order 42 and variant 3012, so this helper serves only the first test.
            public Boolean call() { return String.valueOf(quantity).equals(query("SELECT quantity FROM cartLineItems WHERE orderId=42 AND variantId=3012")); }
        });
    }

    private Fragment page(Class<? extends Fragment> type) {
        // Returns the first child fragment of the wanted type; if none is shown, the
        // AssertionError below names the class.
        for (Fragment f : mOrder.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private void clickRow(final Class<? extends Fragment> type, final int position, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) page(type).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            // Waits for the adapter, the exact row count and a bound holder at the position,
            // because clicking before layout would find no view.
            public Boolean call() { return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(position) != null; }
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String query(String sql) {
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(
                MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build(), null, null, null, null)) {
            // Gives the first column of the first row as text, or null when the query returns no
            // row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of idling plus a 10 ms sleep, about five seconds, then checks once
        // more so that a timeout fails as an assertion.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
