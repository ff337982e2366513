/*
 * Loads the points listed for resupply shipping, limited to the selector stored in the shared
 * preference SELECTED_TRAIL and ordered by main-track mileage. One raw SQL query joins each
 * point's newest version with its tags, mileages, extra track, latest image and full address. A
 * content observer, registered in the constructor and removed in onReset, marks the loader changed
 * when the feed notification URI fires.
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

public final class ShippingListLoader extends CursorLoaderNoObserver {
    private final ShippingContentObserver mObserver;

    public ShippingListLoader() {
        super(MyApplication.getInstance());

        mObserver = new ShippingContentObserver();
        // Registered without descendants, so only the exact feed URI triggers a reload.
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public Cursor loadInBackground() {
        // Without a stored choice the selector id defaults to 3.
        long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);
        String rawquery = "SELECT a.id id, a.id _id, a.name name, a.description description, a.late6 late6, a.lone6 lone6, a.eleme2 eleme2, group_concat(t.k,\"\u001f\") ks, group_concat(t.v,\"\u001f\") vs, " +
                "bmain.track_id  maintrackid, bmain.mileagee5  mainmileagee5,  bmain.milesfromtraile5  mainmilesfromtraile5,  bmain.bearingfromtraile6  mainbearingfromtraile6, " +
                "bextra.track_id extratrackid, bextra.mileagee5 extramileagee5, bextra.milesfromtraile5 extramilesfromtraile5, bextra.bearingfromtraile6 extrabearingfromtraile6, " +
                "tracks.name extratrackname, (SELECT id FROM resources WHERE id IN (SELECT resource_id FROM resource_map rm WHERE rm.target_id=a.id AND rm.target_version=a.version) GROUP BY id HAVING deleted=0 AND (mime='image/jpeg' OR mime='image/png' OR mime='image/gif') ORDER BY id DESC LIMIT 1) photo_id, (SELECT data_version FROM resources WHERE id IN (SELECT resource_id FROM resource_map rm WHERE rm.target_id=a.id AND rm.target_version=a.version) GROUP BY id HAVING deleted=0 AND (mime='image/jpeg' OR mime='image/png' OR mime='image/gif') ORDER BY id DESC LIMIT 1) photo_data_version, (SELECT v FROM tags WHERE target_id=a.id AND target_version=a.version AND k='addr:full') address  " +
                "FROM (SELECT *, MAX(version) version FROM points GROUP BY id HAVING deleted=0) AS a " +
                "LEFT JOIN tags AS t ON (a.id = t.target_id AND a.version = t.target_version) " +
                "LEFT JOIN mileages AS bmain ON (bmain.isextratrack = 0 AND a.id = bmain.target_id AND a.version = bmain.target_version AND bmain.selector_id=" + selector_id + " AND bmain.walk_hash=0) " +
                "LEFT JOIN mileages AS bextra ON (bextra.isextratrack = 1 AND a.id = bextra.target_id AND a.version = bextra.target_version AND bextra.selector_id=" + selector_id + ") " +
                "LEFT JOIN tracks ON (bextra.track_id = tracks.id) " +
                "LEFT JOIN selector_map AS s ON (a.id = s.target_id AND a.version = s.target_version AND s.selector_id=" + selector_id + ") " +
                " GROUP BY a.id HAVING s.selector_id=" + selector_id + " AND EXISTS (SELECT * FROM tags WHERE target_id=a.id AND target_version=a.version AND k='e' AND (v='p:1' OR v='m:1') ) AND NOT EXISTS (SELECT * FROM tags WHERE target_id=a.id AND target_version=a.version AND k='e' AND v='m:0') AND address IS NOT NULL AND mainmileagee5 > 0 " +
                " ORDER BY mainmileagee5 ASC";

        Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawquery).build();
        // The whole query travels as the rawquery parameter, so no projection or selection is
        // passed.
        return MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * Nested private class that will observe the Content Provider and reload the loader in the event of new data
     */
    private final class ShippingContentObserver extends ContentObserver {
        ShippingContentObserver() {
            // The Handler binds to the constructing thread's Looper, so onChange is posted to that
            // thread.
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
