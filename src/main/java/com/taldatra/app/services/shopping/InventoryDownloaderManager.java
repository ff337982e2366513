package com.taldatra.app.services.shopping;

import android.app.Service;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the shop's inventory: the shop, every page of its collections (written to collections),
 * then the pages of products of each collection in turn, which InventoryDownloaderManagerClosure6
 * writes to products, productVariants and collections_map before going on to the next collection.
 */
final class InventoryDownloaderManager {
    private final Service mService;
    private boolean mIsDownloading = false;

    InventoryDownloaderManager(Service service) {
        mService = service;
    }

    final void downloadInventory() {
        if (mIsDownloading) {
            return;
        }
        mIsDownloading = true;

        MyApplication.getInstance().buyClient.getShop(new Callback<Shop>() {
            @Override
            public void success(Shop shop) {
                MyApplication.getInstance().shop = shop;
                getAllCollections(1, new ArrayList<Collection>());
            }

            @Override
            public void failure(BuyClientError error) {
                downloadFailed();
            }
        });
    }

    private void getAllCollections(final int page, final List<Collection> collections) {
        MyApplication.getInstance().buyClient.getCollections(page, new Callback<List<Collection>>() {
            @Override
            public void success(List<Collection> pageCollections) {
                if (!pageCollections.isEmpty()) {
                    collections.addAll(pageCollections);
                    getAllCollections(page + 1, collections);
                } else if (collections.isEmpty()) {
                    downloadComplete();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveCollections(collections);
                            getAllProductsInCollection(1, collections, 0, new ArrayList<Product>(), new Callback<List<Product>>() {
                                @Override
                                public void success(List<Product> products) {
                                    saveProducts(products, collections, 0);
                                }

                                @Override
                                public void failure(BuyClientError error) {
                                    downloadFailed();
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void failure(BuyClientError error) {
                downloadFailed();
            }
        });
    }

    /** Replaces the collections (and their product maps, written again with the products). */
    private static void saveCollections(List<Collection> collections) {
        final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();

        db.beginTransactionNonExclusive();
        try {
            db.execSQL("DELETE FROM collections_map;");
            db.execSQL("DELETE FROM collections;");
            for (Collection collection : collections) {
                final SQLiteStatement insert = db.compileStatement("INSERT INTO collections ( collectionId, title, collectionImageUrl ) VALUES ( ?, ?, ? );");
                insert.bindLong(1, collection.getCollectionId());
                insert.bindString(2, collection.getTitle());
                if (collection.getImageUrl() != null) {
                    insert.bindString(3, collection.getImageUrl());
                } else {
                    insert.bindNull(3);
                }
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Gets the products of the collection page by page, from the given page on, then hands them all to the callback. */
    final void getAllProductsInCollection(final int page, final List collections, final int collectionIdx, final List<Product> products, final Callback<List<Product>> callback) {
        final long collectionId = ((Collection) collections.get(collectionIdx)).getCollectionId();
        MyApplication.getInstance().buyClient.getProducts(page, collectionId, new Callback<List<Product>>() {
            @Override
            public void success(List<Product> pageProducts) {
                if (pageProducts.isEmpty()) {
                    callback.success(products);
                } else {
                    products.addAll(pageProducts);
                    getAllProductsInCollection(page + 1, collections, collectionIdx, products, callback);
                }
            }

            @Override
            public void failure(BuyClientError error) {
                callback.failure(error);
            }
        });
    }

    final void saveProducts(List<Product> products, List collections, int collectionIdx) {
        new Thread(new InventoryDownloaderManagerClosure6(this, products, collections, collectionIdx)).start();
    }

    final void downloadComplete() {
        SP.getDef().edit().putLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", System.currentTimeMillis()).apply();
        mIsDownloading = false;
        mService.stopSelf();
    }

    final void downloadFailed() {
        mIsDownloading = false;
        mService.stopSelf();
    }
}
