/*
 * Reloads the trail list's tree whenever the database reports a change on the browse or tracks
 * notification URI. One observer is registered on both URIs when the loader is built and
 * unregistered when the loader is reset.
 */
package com.taldatra.app.loaders;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;

/**
 * The trail list's loader: loads the tree like {@link TreeLoaderNoObserver} and loads it again when
 * the points, users or tracks in the database change.
 */
public final class TreeLoader extends TreeLoaderNoObserver {

    private final TreeContentObserver mObserver;

    public TreeLoader() {
        super(MyApplication.getInstance());
        mObserver = new TreeContentObserver();
        // Passing false for descendants means only changes reported on exactly these two URIs
        // reach the observer, not changes on URIs beneath them.
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.BROWSE_NOTIFICATION_URI, false, mObserver);
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.TRACKS_NOTIFICATION_URI, false, mObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Unregistering once removes the observer from both URIs it was registered on.
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }

    private final class TreeContentObserver extends ContentObserver {
        TreeContentObserver() {
            // A Handler made with no arguments posts onChange to the constructing thread's Looper,
            // so the loader must be built on a thread that has one.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            if (MasterContract.BROWSE_NOTIFICATION_URI.equals(uri) || MasterContract.TRACKS_NOTIFICATION_URI.equals(uri)) {
                // This either reloads a started loader or marks its content as changed.
                onContentChanged();
            }
        }
    }
}
