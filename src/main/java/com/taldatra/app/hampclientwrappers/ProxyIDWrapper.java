/*
 * Gives out proxy ids that count down from below the smallest id found in the proxy-id tables, for
 * records the server has not yet numbered. It is a single shared instance. The last id given out
 * is saved in shared preferences under "LAST_GENERATED_PROXY_ID", and mLastProxy is only used
 * before that key exists.
 */
package com.taldatra.app.hampclientwrappers;

import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProxyIDWrapper
{
    private static ProxyIDWrapper INSTANCE = new ProxyIDWrapper();
    public static ProxyIDWrapper getInstance() {return INSTANCE;}
    /**
     * In-memory seed, filled from the database minimum on the first call.
     */
    private long mLastProxy = 0;

    /**
     * Generates new negative id that is one less than all negative ids in the db.
     * Returns '-1' if there are no proxy ids in the db.
     * The last generated id is kept in SharedPreferences.
     */
    public final long getNewProxyID()
            throws SQLException
    {
        // Once the preference exists, only its stored value is decremented, and mLastProxy is
        // ignored.
        if ( !SP.getDef().contains("LAST_GENERATED_PROXY_ID") )
        {
            if ( mLastProxy == 0 )
            {
                List<Long> minList = new ArrayList<>();
                // Collects MIN(id) from each proxy-id table and caps the result at 0. For example,
                // minimums of -7 and 5 give -7, so the first id returned is -8; if no id is below
                // zero, the result is 0 and the first id is -1.
                for ( Uri uri : MasterContract.proxyIDuris )
                {
                    String minageid = "MIN(id)";
                    try ( Cursor c = MyApplication.getInstance().getContentResolver()
                                                  .query(uri, new String[]{
                                                                 minageid
                                                         }, null, null, null) )
                    {
                        while ( c != null && c.moveToNext() )
                        {
                            minList.add(c.getLong(0));
                        }
                    }
                    mLastProxy = Math.min(((minList.size() > 0) ? (Collections.min(minList)) : (0)),
                                          0);
                }
            }
            --mLastProxy;
            // commit saves synchronously, so the next call sees this value.
            SP.getDef().edit().putLong("LAST_GENERATED_PROXY_ID", mLastProxy).commit();
            return mLastProxy;
        }
        else
        {
            long lastProxy = SP.getDef().getLong("LAST_GENERATED_PROXY_ID", -1);
            --lastProxy;
            SP.getDef().edit().putLong("LAST_GENERATED_PROXY_ID", lastProxy).commit();
            return lastProxy;
        }
    }
}
