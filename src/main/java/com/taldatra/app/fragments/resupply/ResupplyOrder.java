package com.taldatra.app.fragments.resupply;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;
import com.shopify.buy.model.Address;

public final class ResupplyOrder {
    long mEta = 0;
    long mShippingId = 0;
    Address mAddress = null;


    public final void saveOrder() {
        final long internalResupplyOrderId = SP.getDef().getLong("RESUPPLY_ORDER_ID", 0L);


        new Thread(new Runnable() {
            @Override
            public final void run() {
                final String INSERT = "INSERT INTO unsubmittedOrders( orderId, eta, shippingId, shippingAddress1, shippingAddress2, shippingCity, shippingState, shippingZip ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? ); ";

                final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();

                db.beginTransactionNonExclusive();
                try {
                    final SQLiteStatement s = db.compileStatement(INSERT);
                    s.bindLong(1, internalResupplyOrderId);
                    s.bindLong(2, mEta);
                    s.bindLong(3, mShippingId);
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
}
