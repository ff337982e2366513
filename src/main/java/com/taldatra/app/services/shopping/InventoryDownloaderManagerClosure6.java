package com.taldatra.app.services.shopping;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventReloadProducts;
import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class InventoryDownloaderManagerClosure6 implements Runnable {
    final List products;
    final int collectionIdx;
    final List collections;
    final InventoryDownloaderManager downloaderManager;

    InventoryDownloaderManagerClosure6(InventoryDownloaderManager downloaderManager, List products, List collections, int collectionIdx) {
        this.downloaderManager = downloaderManager;
        this.products = products;
        this.collections = collections;
        this.collectionIdx = collectionIdx;
    }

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

                SQLiteStatement insert_map = db.compileStatement(INSERT_MAP);
                insert_map.bindLong   (1, ((Collection) collections.get(collectionIdx)).getCollectionId());
                insert_map.bindLong   (2, product.getProductId());
                insert_map.executeInsert();

                SQLiteStatement insert_prod = db.compileStatement(INSERT_PROD);
                insert_prod.bindLong   (1 , product.getProductId        ());
                insert_prod.bindString (2 , product.getTitle            ());
                insert_prod.bindString (3 , product.getHandle           ());
                insert_prod.bindString (4 , product.getBodyHtml         ());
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
                    insert_prod.bindString (12, product.getTags().toString());
                } else {
                    insert_prod.bindNull( 12 );
                }
                insert_prod.bindString (13, product.getMinimumPrice      () );
                insert_prod.bindString (14, new Gson().toJson(product.getImages()));

                insert_prod.executeInsert();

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
            downloaderManager.downloadFailed();
            return;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
            }
        }

        if ( (collectionIdx < collections.size() - 1 ) ) { // GET ALL PRODUCTS FOR THE NEXT COLLECTION

            final int nextCollectionIdx = collectionIdx+1;

            final List<Product> newProducts = new ArrayList<>();

            downloaderManager.getAllProductsInCollection(
                    1,
                    collections,
                    nextCollectionIdx,
                    newProducts,
                    new InventoryDownloaderManagerClosure6x1(this, nextCollectionIdx)
            );
        } else {
            EventBus.getDefault().post(new EventReloadProducts());
            downloaderManager.downloadComplete();
        }
    }

}
