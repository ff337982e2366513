/*
 * Loads the resupply product list as a cursor and reloads it when the provider announces new feed
 * data. Each load builds a raw-query URI from the shared preference RESUPPLY_COLLECTION_ID. A
 * content observer, registered in the constructor and removed in onReset, marks the loader's
 * content as changed.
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

public final class ProductsLoader extends CursorLoaderNoObserver {
    private final ProductsContentObserver mObserver;

    @SuppressWarnings("WeakerAccess")
    public ProductsLoader() {
        super(MyApplication.getInstance());

        mObserver = new ProductsContentObserver();
        // notifyForDescendants is false, so only a notification for exactly this URI reaches the
        // observer.
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public Cursor loadInBackground() {
        long collectionId = SP.getDef().getLong("RESUPPLY_COLLECTION_ID", 0);

        final String rawquery;
        // For example, 0 selects every product in table order, while 42 joins collections_map and
        // keeps only products mapped to collection 42, ordered by title.
        if (collectionId == 0) {
            /*
             * No Collection ID, fetch everything
             */
            rawquery = "SELECT DISTINCT * FROM products;";
        } else {
            /*
             * Fetch products for a particular collection
             */
            rawquery = "SELECT DISTINCT * FROM products LEFT JOIN collections_map ON (products.productId = collections_map.productId) WHERE collections_map.collectionId=" + collectionId + " ORDER BY products.title; ";
        }

        // The URI is rebuilt on every load, so a changed collection id takes effect at the next
        // reload without creating a new loader.
        mUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawquery).build();
        mSortOrder = "";

        return super.loadInBackground();
    }

    /**
     * Nested private class that will observe the Content Provider and reload the loader in the event of new data
     */
    private final class ProductsContentObserver extends ContentObserver {
        ProductsContentObserver() {
            // The no-argument Handler binds to the constructing thread's Looper, so onChange runs
            // on that thread; building the observer on a thread without a Looper throws.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }

            // is this what we listen for?
            if (!uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
                return;
            }

            // Tell the loader its content changed so it loads again
            onContentChanged();
        }
    }
}
