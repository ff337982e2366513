/*
 * Downloads the shop, its collections and each collection's products through the application's buy
 * client, and writes them into the master provider's database. The steps are driven by callbacks.
 * getShop comes first, then getCollections page by page until an empty page. On a new thread, the
 * collections are then written and the first collection's products are fetched page by page. Each
 * collection's products are written by SaveCollectionProductsTask on its own thread, which then
 * fetches the next collection's products. Collections are therefore handled one after another, in
 * list order. mIsDownloading blocks a second start until downloadComplete or downloadFailed, and
 * both of them stop the service.
 */
package com.taldatra.app.services.shopping;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventReloadProducts;
import com.taldatra.app.util.SP;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Image;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;
import com.shopify.buy.model.Shop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the shop's inventory: the shop, every page of its collections (written to collections),
 * then the pages of products of each collection in turn, which SaveCollectionProductsTask
 * writes to products, productVariants and collections_map before going on to the next collection.
 */
final class InventoryDownloaderManager {
    /**
     * The service that is stopped when the download ends, whether it succeeded or failed.
     */
    private final Service mService;
    /**
     * Set here and cleared only by downloadComplete and downloadFailed. Any failing step must
     * reach one of these, or later downloads stay blocked.
     */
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
                // The shop is kept on the application; collection paging starts at page 1 with an
                // empty list.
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
                // A non-empty page is appended and the next page requested. For example, pages of
                // 25 and 3 followed by an empty page give 28 collections.
                if (!pageCollections.isEmpty()) {
                    collections.addAll(pageCollections);
                    getAllCollections(page + 1, collections);
                } else if (collections.isEmpty()) {
                    // With no collections at all, the download completes: the stored tables are
                    // left as they are and no reload event is posted.
                    downloadComplete();
                } else {
                    // The database writes and the chain of product requests run on a new thread
                    // rather than inside this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveCollections(collections);
                            getAllProductsInCollection(1, collections, 0, new ArrayList<Product>(), new Callback<List<Product>>() {
                                @Override
                                public void success(List<Product> products) {
                                    // The first collection is index 0; each save goes on to the
                                    // next index.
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
        // Writes go straight to the provider's writable SQLite database, so the deletes and
        // inserts share one transaction.
        final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();

        // If any statement throws, setTransactionSuccessful is never reached, so endTransaction
        // rolls back the deletes as well as the inserts.
        db.beginTransactionNonExclusive();
        try {
            // collections_map is emptied here because the save of each collection's products
            // writes it again.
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
        // collectionIdx must be a valid index into collections; products collects every page of
        // this collection.
        final long collectionId = ((Collection) collections.get(collectionIdx)).getCollectionId();
        MyApplication.getInstance().buyClient.getProducts(page, collectionId, new Callback<List<Product>>() {
            @Override
            public void success(List<Product> pageProducts) {
                // The empty page ends the paging. For example, non-empty pages 1 and 2 and an
                // empty page 3 hand both pages' products to the callback.
                if (pageProducts.isEmpty()) {
                    callback.success(products);
                } else {
                    products.addAll(pageProducts);
                    getAllProductsInCollection(page + 1, collections, collectionIdx, products, callback);
                }
            }

            @Override
            public void failure(BuyClientError error) {
                // A failure on any page drops the pages already gathered and reports the failure
                // to the callback.
                callback.failure(error);
            }
        });
    }

    final void saveProducts(List<Product> products, List collections, int collectionIdx) {
        // Each collection's products are written on a new thread of their own.
        new Thread(new SaveCollectionProductsTask(this, products, collections, collectionIdx)).start();
    }

    final void downloadComplete() {
        // The completion time is stored in milliseconds since the epoch.
        SP.getDef().edit().putLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", System.currentTimeMillis()).apply();
        mIsDownloading = false;
        mService.stopSelf();
    }

    final void downloadFailed() {
        mIsDownloading = false;
        mService.stopSelf();
    }

    static final class SaveCollectionProductsTask implements Runnable {
        final List products;
        final int collectionIdx;
        final List collections;
        final InventoryDownloaderManager downloaderManager;

        SaveCollectionProductsTask(InventoryDownloaderManager downloaderManager, List products, List collections, int collectionIdx) {
            this.downloaderManager = downloaderManager;
            this.products = products;
            this.collections = collections;
            this.collectionIdx = collectionIdx;
        }

        /**
         * Writes one collection's products in one transaction. yieldIfContendedSafely lets other
         * writers in between products by committing the part written so far and, if it yielded,
         * waiting up to 1000 ms. A later rollback therefore undoes only the products written since
         * the last yield.
         */
        @Override public final void run() {
            final String INSERT_PROD = "INSERT INTO products ( productId, title, handle, bodyHtml, createdAtDate, updatedAtDate, publishedAtDate, vendor, productType, available, published, tags, minimumPrice, images ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ); ";
            final String INSERT_PRODVAR = "INSERT INTO productVariants ( productId, variantId, title, price, optionValues, grams, compareAtPrice,  sku, requiresShipping, taxable, position, createdAtDate, updatedAtDate, available, productTitle, imageUrl ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ); ";
            final String DELETE_PRODVAR = "DELETE FROM productVariants WHERE productId=?;";
            final String INSERT_MAP = "INSERT INTO collections_map ( collectionId, productId ) VALUES ( ?, ? ); ";

            ContentResolver resolver = MyApplication.getInstance().getContentResolver();
            ContentProviderClient providerClient = resolver.acquireContentProviderClient(Constants.AUTHORITY_MASTER);
            MasterProvider provider = (MasterProvider)providerClient.getLocalContentProvider();

            SQLiteDatabase db = provider.myOpenHelper.getWritableDatabase();

            try {
                db.beginTransactionNonExclusive();

                for ( Product product : (List<Product>)products) {

                    // One map row links this collection to the product; a product in several
                    // collections gets one row for each collection.
                    SQLiteStatement insert_map = db.compileStatement(INSERT_MAP);
                    insert_map.bindLong   (1, ((Collection) collections.get(collectionIdx)).getCollectionId());
                    insert_map.bindLong   (2, product.getProductId());
                    insert_map.executeInsert();

                    SQLiteStatement insert_prod = db.compileStatement(INSERT_PROD);
                    insert_prod.bindLong   (1 , product.getProductId        ());
                    insert_prod.bindString (2 , product.getTitle            ());
                    insert_prod.bindString (3 , product.getHandle           ());
                    insert_prod.bindString (4 , product.getBodyHtml         ());
                    // Dates are stored as milliseconds since the epoch, or NULL when missing;
                    // booleans are stored as 1 or 0.
                    if ( product.getCreatedAtDate() != null ) {
                        insert_prod.bindLong( 5 , product.getCreatedAtDate().getTime() );
                    } else {
                        insert_prod.bindNull( 5 );
                    }
                    if ( product.getUpdatedAtDate() != null ) {
                        insert_prod.bindLong( 6 , product.getUpdatedAtDate().getTime() );
                    } else {
                        insert_prod.bindNull( 6 );
                    }
                    if ( product.getPublishedAtDate() != null ) {
                        insert_prod.bindLong( 7 , product.getPublishedAtDate().getTime() );
                    } else {
                        insert_prod.bindNull( 7 );
                    }
                    insert_prod.bindString (8 , product.getVendor           ());
                    insert_prod.bindString (9 , product.getProductType      ());
                    insert_prod.bindLong   (10, product.isAvailable         ()?1:0);
                    insert_prod.bindLong   (11, product.isPublished         ()?1:0);
                    if ( product.getTags() != null ) {
                        // Tags are stored as the string form of the tag list.
                        insert_prod.bindString (12, product.getTags().toString());
                    } else {
                        insert_prod.bindNull( 12 );
                    }
                    insert_prod.bindString (13, product.getMinimumPrice      () );
                    // The product's images are stored as JSON written by Gson.
                    insert_prod.bindString (14, new Gson().toJson(product.getImages()));

                    insert_prod.executeInsert();

                    // The product's earlier variant rows are deleted before its current variants
                    // are inserted, so a product saved again does not get duplicate variants.
                    SQLiteStatement delete_prodVar = db.compileStatement(DELETE_PRODVAR);
                    delete_prodVar.bindLong   (1 , product.getProductId());
                    delete_prodVar.executeUpdateDelete();

                    for ( ProductVariant prodVar : product.getVariants() ) {
                        SQLiteStatement insert_prodVar = db.compileStatement(INSERT_PRODVAR);
                        insert_prodVar.bindLong   (1 , prodVar.getProductId     ());
                        insert_prodVar.bindLong   (2 , prodVar.getId            ());
                        insert_prodVar.bindString (3 , prodVar.getTitle()       );
                        insert_prodVar.bindString (4 , prodVar.getPrice         ());
                        String optVals = new Gson().toJson(prodVar.getOptionValues());
                        insert_prodVar.bindString (5 , optVals                  );
                        insert_prodVar.bindLong   (6 , prodVar.getGrams          ());
                        if ( prodVar.getCompareAtPrice() != null ) {
                            insert_prodVar.bindString( 7 , prodVar.getCompareAtPrice() );
                        } else {
                            insert_prodVar.bindNull( 7 );
                        }
                        if ( prodVar.getSku() != null ) {
                            insert_prodVar.bindString( 8 , prodVar.getSku() );
                        } else {
                            insert_prodVar.bindNull( 8 );
                        }
                        insert_prodVar.bindLong   (9 , prodVar.isRequiresShipping ()?1:0);
                        insert_prodVar.bindLong   (10, prodVar.isTaxable          ()?1:0);
                        insert_prodVar.bindLong   (11, prodVar.getPosition        ());
                        if ( prodVar.getCreatedAtDate() != null ) {
                            insert_prodVar.bindLong( 12 , prodVar.getCreatedAtDate().getTime() );
                        } else {
                            insert_prodVar.bindNull( 12 );
                        }
                        if ( prodVar.getUpdatedAtDate() != null ) {
                            insert_prodVar.bindLong( 13 , prodVar.getUpdatedAtDate().getTime() );
                        } else {
                            insert_prodVar.bindNull( 13 );
                        }
                        insert_prodVar.bindLong   (14, prodVar.isAvailable()?1:0);
                        // Each variant row also carries its product's title.
                        insert_prodVar.bindString(15, product.getTitle());
                        if ( prodVar.getImageUrl() != null ) {
                            insert_prodVar.bindString(16, prodVar.getImageUrl());
                        } else {
                            insert_prodVar.bindNull(16);
                        }

                        insert_prodVar.executeInsert();
                    }

                    db.yieldIfContendedSafely(1000);
                }
                db.setTransactionSuccessful();
            } catch ( Exception e ) {
                e.printStackTrace();
                // Any exception fails the whole download; the return skips the next collection,
                // and endTransaction below rolls back what was not yet committed.
                downloaderManager.downloadFailed();
                return;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                }
            }

            // For example, with 3 collections the saves run for indexes 0, 1 and 2, and only after
            // index 2 is the reload event posted and the download completed.
            if ( (collectionIdx < collections.size() - 1 ) ) { // GET ALL PRODUCTS FOR THE NEXT COLLECTION

                final int nextCollectionIdx = collectionIdx+1;

                final List<Product> newProducts = new ArrayList<>();

                // The next collection's products are fetched from page 1 into a fresh list, and
                // the callback carries the next index.
                downloaderManager.getAllProductsInCollection(
                        1,
                        collections,
                        nextCollectionIdx,
                        newProducts,
                        new NextCollectionProductsCallback(this, nextCollectionIdx)
                );
            } else {
                // The reload event is posted on the default EventBus only after the last
                // collection is saved.
                EventBus.getDefault().post(new EventReloadProducts());
                downloaderManager.downloadComplete();
            }
        }

    }

    /**
     * Called with all the products of the next collection: writes them, and so goes on.
     */
    static final class NextCollectionProductsCallback implements Callback<List<Product>> {
        final SaveCollectionProductsTask saveTask;
        final int collectionIdx;

        NextCollectionProductsCallback(SaveCollectionProductsTask saveTask, int collectionIdx) {
            this.saveTask = saveTask;
            this.collectionIdx = collectionIdx;
        }

        @Override
        public final void success(List<Product> products) {
            // Saves with the same collections list, so the next task can go on to the index after
            // this one.
            saveTask.downloaderManager.saveProducts(products, saveTask.collections, collectionIdx);
        }

        @Override
        public final void failure(BuyClientError error) {
            saveTask.downloaderManager.downloadFailed();
        }
    }

    /**
     * A Gson type token for a list of images; subclassing TypeToken keeps the generic type at run
     * time.
     */
    static final class ImageListType
            extends TypeToken<List<Image>> {
        final InventoryDownloaderManager downloaderManager;

        ImageListType(InventoryDownloaderManager downloaderManager) {
            this.downloaderManager = downloaderManager;
        }
    }
}
