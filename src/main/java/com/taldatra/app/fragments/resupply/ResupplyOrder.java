/*
 * Writes resupply order data into the local SQLite database owned by MasterProvider, reaching the
 * provider's open helper directly instead of going through ContentResolver queries. ResupplyOrder
 * gathers an ETA, a shipping id and an address in package-private fields, and saveOrder inserts
 * them as one unsubmittedOrders row on a new thread, keyed by the RESUPPLY_ORDER_ID preference.
 * AddToCartRunnable is handed its order id by the caller. It adds a signed quantity change to the
 * cartLineItems row keyed by order, product and variant, writing the new total or deleting the row
 * when the total is zero or below. It then posts EventReloadCart and, optionally, a crouton
 * message.
 */
package com.taldatra.app.fragments.resupply;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventReloadCart;
import com.taldatra.app.util.SP;
import com.shopify.buy.model.Address;
import com.shopify.buy.model.ProductVariant;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class ResupplyOrder {
    /**
     * These fields are read by the writer thread when it runs, not when saveOrder is called, so
     * changes made in between end up in the saved row.
     */
    long mEta = 0;
    long mShippingId = 0;
    Address mAddress = null;


    public final void saveOrder() {
        // Read on the calling thread before the worker starts; 0 is used when no order id is
        // stored.
        final long internalResupplyOrderId = SP.getDef().getLong("RESUPPLY_ORDER_ID", 0L);


        new Thread(new Runnable() {
            @Override
            public final void run() {
                final String INSERT = "INSERT INTO unsubmittedOrders( orderId, eta, shippingId, shippingAddress1, shippingAddress2, shippingCity, shippingState, shippingZip ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? ); ";

                // The cast only works when the provider runs in this process, since
                // getLocalContentProvider returns null for a remote provider.
                final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();

                // The insert commits in endTransaction only if setTransactionSuccessful ran. An
                // SQLException skips that call, so the row is rolled back and the caller is not
                // told.
                db.beginTransactionNonExclusive();
                try {
                    final SQLiteStatement s = db.compileStatement(INSERT);
                    s.bindLong(1, internalResupplyOrderId);
                    s.bindLong(2, mEta);
                    s.bindLong(3, mShippingId);
                    // Each address part is bound as NULL when the address or that part is null, so
                    // an absent address still yields a row holding only order id, ETA and shipping
                    // id.
                    if(mAddress != null && mAddress.getAddress1() != null) {
                        s.bindString(4, mAddress.getAddress1());
                    } else {
                        s.bindNull(4);
                    }
                    if(mAddress != null && mAddress.getAddress2() != null) {
                        s.bindString(5, mAddress.getAddress2());
                    } else {
                        s.bindNull(5);
                    }
                    if(mAddress != null && mAddress.getCity() != null) {
                        s.bindString(6, mAddress.getCity());
                    } else {
                        s.bindNull(6);
                    }
                    if(mAddress != null && mAddress.getProvinceCode() != null) {
                        s.bindString(7, mAddress.getProvinceCode());
                    } else {
                        s.bindNull(7);
                    }
                    if(mAddress != null && mAddress.getZip() != null) {
                        s.bindString(8, mAddress.getZip());
                    } else {
                        s.bindNull(8);
                    }
                    s.executeInsert();
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.toString();
                } finally {
                    db.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Runs blocking database queries, so it belongs on a worker thread. quantity is a signed
     * change added to the stored amount, and showConfirmCrouton decides whether a message is
     * posted.
     */
    static final class AddToCartRunnable implements Runnable {
        final ResupplyOrder resupplyOrder;
        final long internalResupplyOrderId;
        final ProductVariant variant;
        final int quantity;
        final boolean showConfirmCrouton;

        AddToCartRunnable(ResupplyOrder resupplyOrder, long internalResupplyOrderId, ProductVariant variant, int quantity, boolean showConfirmCrouton) {
            this.resupplyOrder = resupplyOrder;
            this.internalResupplyOrderId = internalResupplyOrderId;
            this.variant = variant;
            this.quantity = quantity;
            this.showConfirmCrouton = showConfirmCrouton;
        }

        @Override
        public final void run() {
            final String QTY = "SELECT quantity FROM cartLineItems WHERE orderId=? AND productId=? AND variantId=?";
            final String INSERT = "INSERT INTO cartLineItems ( orderId, productId, variantId, quantity ) VALUES ( ?, ?, ?, ? );";
            final String DELETE = "DELETE FROM cartLineItems WHERE orderId=? AND productId=? AND variantId=?;";

            final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();

            // Starts at 0, so a missing row or a query that throws treats the item as not yet in
            // the cart.
            int currentQty = 0;
            try(Cursor cc = db.rawQuery(QTY, new String[] { String.valueOf(internalResupplyOrderId), String.valueOf(variant.getProductId()), String.valueOf(variant.getId()) })) {
                if(cc != null && !cc.isClosed() && cc.moveToFirst()) {
                    currentQty = cc.getInt(cc.getColumnIndexOrThrow("quantity"));
                }
            } catch (Exception e) {

            }

            // Example: stored 2 with quantity -1 gives 1, so a row with 1 is written and "One …
            // removed from cart" is posted. Stored 1 with -1 gives 0, so the delete branch runs.
            if(currentQty + quantity > 0) {
                db.beginTransactionNonExclusive();
                try {
                    final SQLiteStatement insertOrReplace = db.compileStatement(INSERT);
                    insertOrReplace.bindLong(1, internalResupplyOrderId);
                    insertOrReplace.bindLong(2, variant.getProductId());
                    insertOrReplace.bindLong(3, variant.getId());
                    // The total is written, not the change, since currentQty has been folded in.
                    insertOrReplace.bindLong(4, quantity + currentQty);
                    insertOrReplace.executeInsert();
                    db.setTransactionSuccessful();
                    EventBus.getDefault().post(new EventReloadCart());
                    if(showConfirmCrouton) {
                        // A zero change that leaves a positive total writes the row again but
                        // posts no message.
                        if(quantity > 0) {
                            EventBus.getDefault().post(new EventCrouton(variant.getProductTitle() + " added to cart", Style.CONFIRM));
                        } else if(quantity < 0) {
                            EventBus.getDefault().post(new EventCrouton("One " + variant.getProductTitle() + " removed from cart", Style.CONFIRM));
                        }
                    }
                } finally {
                    db.endTransaction();
                }
            } else {
                // Totals of zero or below remove the row entirely, so this path never leaves a
                // non-positive quantity stored.
                db.beginTransactionNonExclusive();
                try {
                    final SQLiteStatement delete = db.compileStatement(DELETE);
                    delete.bindLong(1,  internalResupplyOrderId);
                    delete.bindLong(2, variant.getProductId());
                    delete.bindLong(3, variant.getId());


                    delete.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    EventBus.getDefault().post(new EventReloadCart());
                    if(showConfirmCrouton) {
                        EventBus.getDefault().post(new EventCrouton(variant.getProductTitle() + " removed from cart", Style.CONFIRM));
                    }
                } finally {
                    db.endTransaction();
                }

            }

        }
    }
}
