/*
 * Loads the cart of the current resupply order as a cursor, re-running its query whenever a
 * notification arrives on the feed notification URI. The order id is read from shared preferences
 * on each load, so a change of order takes effect on the next reload. The observer is registered
 * in the constructor and unregistered in onReset. Its Handler is created in the constructor, so
 * the loader has to be built on a thread that has a Looper.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.CursorLoaderNoObserver;
import com.taldatra.app.util.SP;

public final class CartLoader extends CursorLoaderNoObserver {
    private final CartContentObserver mObserver;

    public CartLoader() {
        super(MyApplication.getInstance());
        mObserver = new CartContentObserver();
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Without this call, the content resolver would keep the observer, and through it this
        // loader, after the loader is reset.
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public final Cursor loadInBackground() {
        // With no order stored, the id defaults to 0.
        final long orderId = SP.getDef().getLong("RESUPPLY_ORDER_ID", 0L);
        // There is one row per variant of the order, from the GROUP BY on order and variant,
        // carrying the line item, variant, product title and the order's ETA and shipping address;
        // totalPrice repeats on every row as the sum of price times quantity over the whole order,
        // so lines of 2 × 3.00 and 1 × 5.00 give 11.00.
        final String query = "SELECT u.eta, u.shippingAddress1, u.shippingAddress2, u.shippingCity, u.shippingState, u.shippingZip, (SELECT SUM(p.price * c.quantity) FROM cartLineItems c LEFT JOIN productVariants p ON (c.variantId=p.variantId) WHERE c.orderId=" + orderId + ") totalPrice, c.*, p.*, d.title productTitle FROM cartLineItems c LEFT JOIN productVariants p ON (c.variantId=p.variantId) LEFT JOIN products d ON (p.productId=d.productId) LEFT JOIN unsubmittedOrders u ON (u.orderId=c.orderId) GROUP BY c.orderId, c.variantId HAVING c.orderId=" + orderId + " ORDER BY p.productTitle ASC";
        // The SQL goes to the content provider as a "rawquery" parameter on the base URI, and mUri
        // and mSortOrder are set before the superclass load runs.
        mUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
        mSortOrder = "";
        return super.loadInBackground();
    }

    private final class CartContentObserver extends ContentObserver {
        CartContentObserver() {
            super(new Handler());
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public final void onChange(final boolean selfChange, final Uri uri) {
            // Only an exact match of the feed notification URI counts, since the observer was
            // registered without descendants.
            if (uri != null && uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
                // onContentChanged makes the Loader reload, or flags the change for the next start
                // if the loader is stopped.
                onContentChanged();
            }
        }
    }
}
