/*
 * Loads one resupply product and its variants on a background thread, and keeps the last result in
 * memory. The product id comes from the shared preference RESUPPLY_PRODUCT_ID. loadInBackground
 * reads the products row for that id, then every productVariants row for it, through raw-query
 * URIs on the content provider. onStartLoading hands back the cached product at once and loads
 * again only when there is none or a content change was flagged. deliverResult stores each result,
 * and onReset drops it.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.ThreadPoolAsyncTaskLoader;
import com.taldatra.app.util.SP;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

/**
 * Loader that fetches a single Product (all the data) from the ContentProvider
 */
public final class ProductDetailsLoader extends ThreadPoolAsyncTaskLoader<Product> {
    private final ProductDetailsContentObserver mObserver;
    /**
     * Last result passed to deliverResult. It is null until the first load finishes, after a
     * reset, or when the stored id is 0 or a query failed.
     */
    private Product mProduct;

    public ProductDetailsLoader(Context context) {
        super(context);

        mObserver = new ProductDetailsContentObserver();
    }

    @Override
    protected void onStartLoading() {
        if (mProduct != null) {
            deliverResult(mProduct);
        }

        // takeContentChanged also clears the pending-change flag, so a change noted while stopped
        // causes one reload here rather than one per start.
        if (takeContentChanged() || mProduct == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Unregister Content Observer
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);

        // Clearing the cache makes the next onStartLoading run a fresh load instead of delivering
        // old data.
        mProduct = null;
    }

    @Override
    public Product loadInBackground() {
        Product product = new Product();
        
        // 0 is the default when no product id is stored; that case skips both queries and returns
        // null.
        long productId = SP.getDef().getLong("RESUPPLY_PRODUCT_ID", 0);
        if (productId != 0) {
            /*
             * Get the product
             */
            String rawQuery = "SELECT * FROM products WHERE productId=" + productId;
            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawQuery).build();

            try {
                Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
                if (c != null) {
                    try {
                        if (!c.isClosed()) {
                            // Only the first matching row is used. If no row matches, the Product
                            // stays empty but the variant query still runs.
                            if (c.moveToFirst()) {
                                product.setFromCursor(c);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // A failed product query ends the load with null and skips the variant query.
                return null;
            }

            /*
            ** Get the product variant
             */
            rawQuery = "SELECT * FROM productVariants WHERE productId=" + productId;
            uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawQuery).build();

            try {
                Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
                if (c != null) {
                    try {
                        if (!c.isClosed()) {
                            // The cursor starts before the first row, so moveToNext visits each
                            // variant row in turn; for three rows, three ProductVariant objects
                            // are appended.
                            while (c.moveToNext()) {
                                ProductVariant pv = new ProductVariant();
                                pv.setFromCursor(c);
                                product.getVariants().add(pv);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // A failed variant query discards the product already read, so the caller gets
                // null rather than a product without variants.
                product = null;
            }
        } else {
            product = null;
        }

        return product;
    }

    @Override
    public void deliverResult(Product product) {
        // After a reset the result is neither cached nor delivered.
        if (isReset()) {
            return;
        }

        mProduct = product;

        if (isStarted()) {
            // Must be called from the UI thread
            super.deliverResult(mProduct);
        }
    }

    private final class ProductDetailsContentObserver extends ContentObserver {

        ProductDetailsContentObserver() {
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
