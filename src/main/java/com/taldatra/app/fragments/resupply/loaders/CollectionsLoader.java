/*
 * Loads every collection, sorted by title, as a cursor, and reloads it when a notification arrives
 * on the feed notification URI. An observer is registered in the constructor and unregistered in
 * onReset, and each load sets the raw query URI before delegating to the inherited cursor load.
 * The observer's Handler binds to the constructing thread's Looper.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.CursorLoaderNoObserver;

public final class CollectionsLoader extends CursorLoaderNoObserver {
    private final CollectionsContentObserver mObserver;

    public CollectionsLoader() {
        super(MyApplication.getInstance());
        this.mObserver = new CollectionsContentObserver();
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Unregistering here is what frees the observer and this loader once the loader is reset.
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public final Cursor loadInBackground() {
        final String query = "SELECT * FROM collections ORDER BY title ASC";
        // The SQL travels as the "rawquery" query parameter on the base content URI, with no sort
        // order, because the query already sorts by title.
        mUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
        mSortOrder = "";
        return super.loadInBackground();
    }

    private final class CollectionsContentObserver extends ContentObserver {
        CollectionsContentObserver() {
            super(new Handler());
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public final void onChange(final boolean selfChange, final Uri uri) {
            // Any other URI delivered to this observer is ignored.
            if (uri != null && uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
                onContentChanged();
            }
        }
    }
}
