/*
 * Checks the resupply orders list, which is backed by the master content provider. The test writes
 * one unsubmitted order with two line items straight into the provider's database, shows the
 * orders screen through an EventShowFragment on the event bus, and reads the first card's text
 * once its row is bound. It then deletes the order through the card's popup menu and checks by a
 * raw query that neither the order nor its items remain. Finally it follows the new-order button
 * to the order pages. list, text and waitFor are small helpers for the RecyclerView, a card's
 * labels and polling the main looper.
 */
package com.taldatra.app.fragments.resupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {
    /** A saved order is listed with its ETA, place, item count and total, its card menu deletes it, and "new order" opens the order pages on a new id. */
    @Test
    public void savedOrderIsListedWithItsTotalAndDeletedFromItsMenu() throws Exception {
        final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        // Clears earlier orders so the one inserted below is the only card, and the list is empty
        // after it is deleted.
        db.execSQL("DELETE FROM unsubmittedOrders");
        // Both variants cost 8.95 and the order takes 2 of one and 1 of the other, so the card
        // shows 3 items and 2 × 8.95 + 8.95 = 26.85.
        db.execSQL("INSERT INTO productVariants (variantId, productId, title, price) VALUES (3012, 301, '230 g', '8.95'), (1011, 101, 'Two servings', '8.95')");
        db.execSQL("INSERT INTO cartLineItems (orderId, productId, variantId, quantity) VALUES (7, 301, 3012, 2), (7, 101, 1011, 1)");
        db.execSQL("INSERT INTO unsubmittedOrders (orderId, eta, shippingCity, shippingState, shippingZip) VALUES (7, 1498867200000, 'Damascus', 'VA', '24236')");
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 7 brings up the OrdersFragment, which is found below under the tag "7".
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 7, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        shadowOf(Looper.getMainLooper()).idle();
        final OrdersFragment orders = (OrdersFragment) activity.getFragmentManager().findFragmentByTag("7");
        // The first card is awaited before its text is read, because its row is not bound at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list(orders).findViewHolderForAdapterPosition(0) != null; }
        });
        final View card = list(orders).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Jul 01, 2017 Damascus VA 24236 3 items $26.85", text(card, R.id.eta) + " " + text(card, R.id.shipping_city) + " "
                + text(card, R.id.shipping_state) + " " + text(card, R.id.total_qty) + " " + text(card, R.id.total_price));

        card.performClick();
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the delete item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_orders_delete_order));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list(orders).getAdapter().getItemCount() == 0; }
        });
        // One raw query adds the count of order rows to the count of this order's line items, so 0
        // means the deletion removed both.
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery",
                "SELECT (SELECT COUNT(*) FROM unsubmittedOrders) + (SELECT COUNT(*) FROM cartLineItems WHERE orderId=7)").build(), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }

        orders.getView().findViewById(R.id.btnNewOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("19") instanceof ResupplyOrderFragment);
        // The defaults 7 and -1 make a missing preference fail: a new order id must be stored, and
        // the order pages must start at page 0.
        assertTrue(SP.getDef().getLong("RESUPPLY_ORDER_ID", 7) != 7 && SP.getDef().getInt("RESUPPLY_ORDER_ACTIVE_PAGE", -1) == 0);
    }

    private static RecyclerView list(OrdersFragment orders) {
        return (RecyclerView) orders.getView().findViewById(android.R.id.list);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds plus looper time, then
        // checks once more so that a timeout fails with its message.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
