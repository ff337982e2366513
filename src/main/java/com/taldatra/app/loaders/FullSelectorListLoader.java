/*
 * Loads every current selector whose type tag is subtype or trail, and keeps the list cached
 * across start and stop cycles of the loader. The constructor registers a content observer on the
 * selectors URI. A change marks the content as changed, so the next onStartLoading delivers the
 * cached list and then forces a reload. loadInBackground sends a raw query to the content resolver
 * to collect id and version pairs, then reads each selector through SelectorWrapper. onReset
 * cancels loading, unregisters the observer and drops the cache, so a reset loader no longer
 * reacts to data changes.
 */
package com.taldatra.app.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Handler;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.IdVersion;
import com.taldatra.hamp.type.Selector;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class FullSelectorListLoader extends ThreadPoolAsyncTaskLoader<List<Selector>> {

    /**
     * Registered in the constructor and unregistered only in onReset.
     */
    private final FullSelectorListContentObserver mObserver;
    /**
     * Last delivered list; null means nothing has been loaded yet, which makes onStartLoading
     * force a load.
     */
    private List<Selector> mSelectorList;


    public FullSelectorListLoader(Context context) {
        super(context);
        mObserver = new FullSelectorListContentObserver();
        Uri uri = MasterContract.Selectors.CONTENT_URI;
        // notifyForDescendants is true, so a change to any URI below the selectors URI also marks
        // the content changed.
        MyApplication.getInstance().getContentResolver().registerContentObserver(uri, true, mObserver);
    }


    protected void onStartLoading() {
        if (mSelectorList != null) {
            deliverResult(mSelectorList);
        }
        // The cached list is shown at once; a reload follows only if the observer flagged a change
        // since the last load, or nothing is cached yet.
        if (takeContentChanged() || mSelectorList == null)
            forceLoad();
    }
    protected void onStopLoading() {
        cancelLoad();
    }
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
        // Clearing the cache means any later start reloads from scratch.
        mSelectorList = null;
    }




    // Thread pool methods
    public List<Selector> loadInBackground() {
        Selector selector_proto;
        List<Selector> ret;
        ret = new ArrayList<Selector>();
        String q;
        // The inner query keeps one row per selector id with its highest version and drops groups
        // whose deleted flag is set. Because the outer WHERE tests tags.v, the LEFT JOIN behaves
        // as an inner join, so selectors with no type tag are left out.
        q = "SELECT selmax.id, selmax.version, tags.v " +
                "FROM " +
                "(SELECT id, MAX(version) version FROM selectors " +
                "GROUP BY id HAVING deleted=0) selmax " +
                "LEFT JOIN tags ON (tags.target_id=selmax.id AND tags.target_version=selmax.version AND tags.k='type') " +
                "WHERE tags.v='subtype' OR tags.v='trail';";
        Uri uri;
        // The SQL goes to the content resolver as the rawquery parameter of the base URI; below,
        // only column 0 (id) and column 1 (version) are read back.
        uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", q).build();
        List<IdVersion> idv;
        idv = new ArrayList<IdVersion>();


        try {
            Cursor cursor;
            cursor = MyApplication.getInstance().getContentResolver().query(uri, null,
                                                                            null, null, null);
            if (cursor != null) {
                try {
                    // An empty result leaves idv empty, so the method returns an empty list.
                    if (!cursor.isClosed() && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(0);
                            long version = cursor.getLong(1);
                            idv.add(new IdVersion(id, version));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (SQLiteDiskIOException ex) {
            // On a database error a sticky alert event is posted for the UI and an empty list is
            // returned instead of throwing; the two catch blocks behave the same.
            EventBus.getDefault().postSticky(
                    new EventCrouton("Database query error. Bad SD card? Suggest app re-install.", Style.ALERT, ex));
            ex.printStackTrace();
            return ret;
        } catch (SQLException ex) {
            EventBus.getDefault().postSticky(
                    new EventCrouton("Database query error. Bad SD card? Suggest app re-install.", Style.ALERT, ex));
            ex.printStackTrace();
            return ret;
        }

        // Each selector is read on the background thread, one read per id. The collected version
        // is not passed on: each read gets Optional.absent().
        for(IdVersion iv : idv) {
            selector_proto = new SelectorWrapper().read(iv.mId,
                                                        Optional.<Long>absent(),
                                                        false, false);
            ret.add(selector_proto);
        }

        return ret;
    }
    /**
     * Results that arrive after a reset are dropped. Otherwise the list is cached and sent on only
     * while started, so a result finished while stopped is shown by the next onStartLoading.
     */
    public void deliverResult(List<Selector> selectorList) {
        if(isReset()) {
            return;
        }
        mSelectorList = selectorList;
        if(isStarted()) {
            super.deliverResult(selectorList);
        }
    }




    private final class FullSelectorListContentObserver extends ContentObserver {

        FullSelectorListContentObserver() {
            // A plain Handler binds to the looper of the thread that builds the loader, so
            // onChange runs on that thread, and that thread must have a looper.
            super(new Handler());
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }
        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            // onContentChanged forces a load if the loader is started; otherwise it sets the flag
            // that takeContentChanged reads at the next start.
            onContentChanged();
        }
    }
}
