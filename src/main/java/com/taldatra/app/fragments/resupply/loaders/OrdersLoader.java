/*
 * Loads every unsubmitted order, sorted by ETA, with two per-order totals, and reloads it when a
 * notification arrives on the feed notification URI. The observer is registered in the constructor
 * and unregistered in onReset, and each load sets the raw query URI before delegating to the
 * inherited cursor load.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.CursorLoaderNoObserver;

public final class OrdersLoader extends CursorLoaderNoObserver {
    private final FeedContentObserver mObserver;

    public OrdersLoader() {
        super(MyApplication.getInstance());
        this.mObserver = new FeedContentObserver();
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public final Cursor loadInBackground() {
        // totalQty sums the quantities of the order's cart lines, and totalPrice sums quantity
        // times variant price, so lines of 2 at 3.00 and 1 at 5.00 give totalQty 3 and totalPrice
        // 11.00; an order with no cart lines gets NULL for both, because SUM over no rows is NULL
        // in SQL.
        final String query = "SELECT unsubmittedOrders.*, (SELECT SUM(quantity) FROM cartLineItems WHERE orderId=unsubmittedOrders.orderId) totalQty, (SELECT SUM(c.quantity*p.price) FROM cartLineItems c LEFT JOIN productVariants p ON (c.variantId=p.variantId) WHERE c.orderId=unsubmittedOrders.orderId) totalPrice FROM unsubmittedOrders ORDER BY eta ASC";
        mUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
        // The query already orders by ETA, so no separate sort order is passed.
        mSortOrder = "";
        return super.loadInBackground();
    }

    private final class FeedContentObserver extends ContentObserver {
        FeedContentObserver() {
            super(new Handler());
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public final void onChange(final boolean selfChange, final Uri uri) {
            // Only the exact feed notification URI triggers a reload.
            if (uri != null && uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
                onContentChanged();
            }
        }
    }
}
