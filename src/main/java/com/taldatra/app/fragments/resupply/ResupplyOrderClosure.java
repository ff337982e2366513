package com.taldatra.app.fragments.resupply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventReloadCart;
import com.shopify.buy.model.ProductVariant;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

final class ResupplyOrderClosure implements Runnable {
    final ResupplyOrder resupplyOrder;
    final long internalResupplyOrderId;
    final ProductVariant variant;
    final int quantity;
    final boolean showConfirmCrouton;

    ResupplyOrderClosure(ResupplyOrder resupplyOrder, long internalResupplyOrderId, ProductVariant variant, int quantity, boolean showConfirmCrouton) {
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

        int currentQty = 0;
        try(Cursor cc = db.rawQuery(QTY, new String[] { String.valueOf(internalResupplyOrderId), String.valueOf(variant.getProductId()), String.valueOf(variant.getId()) })) {
            if(cc != null && !cc.isClosed() && cc.moveToFirst()) {
                currentQty = cc.getInt(cc.getColumnIndexOrThrow("quantity"));
            }
        } catch (Exception e) {

        }

        if(currentQty + quantity > 0) {
            db.beginTransactionNonExclusive();
            try {
                final SQLiteStatement insertOrReplace = db.compileStatement(INSERT);
                insertOrReplace.bindLong(1, internalResupplyOrderId);
                insertOrReplace.bindLong(2, variant.getProductId());
                insertOrReplace.bindLong(3, variant.getId());
                insertOrReplace.bindLong(4, quantity + currentQty);
                insertOrReplace.executeInsert();
                db.setTransactionSuccessful();
                EventBus.getDefault().post(new EventReloadCart());
                if(showConfirmCrouton) {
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
