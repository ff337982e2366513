/*
 * Loads the shipping columns of one unsubmitted order as a cursor on a background thread. The
 * order id comes from the shared preference RESUPPLY_ORDER_ID. The cursor returned by the content
 * resolver is handed back unchanged as the load result.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.CursorLoaderNoObserver;
import com.taldatra.app.util.SP;

public final class ShippingAddressLoader extends CursorLoaderNoObserver {
    private final ShippingContentObserver mObserver;

    public ShippingAddressLoader(Context context) {
        super(context);

        mObserver = new ShippingContentObserver();
    }

    @Override
    public Cursor loadInBackground() {
        // With no stored order the id defaults to 0, and the query still runs, matching only an
        // order whose id is 0.
        long orderId = SP.getDef().getLong("RESUPPLY_ORDER_ID", 0);

        /*
         * Load the shipping information
         */
        String rawQuery = "SELECT shippingId, shippingAddress1, shippingAddress2, shippingCity, shippingState, shippingZip FROM unsubmittedOrders WHERE orderId=" + orderId;
        // The SQL travels to the provider as the rawquery parameter of the base content URI rather
        // than as a selection.
        Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawQuery).build();

        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        // No projection, selection or sort order is passed because the raw query already fixes all
        // of them.
        return cr.query(uri, null, null, null, null);
    }

    /**
     * Nested private class that will observe the Content Provider and reload the loader in the event of new data
     */
    private final class ShippingContentObserver extends ContentObserver {
        ShippingContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null)
                return;

            // is this for us?
            final Uri idUri = ContentUris.withAppendedId(MasterContract.Points.CONTENT_URI, SP.getDef().getLong("DETAIL_ID", 0));
            if (!uri.equals(idUri)) {
                return;
            }

            onContentChanged();
        }
    }
}
