/*
 * Runs on a thread pool and inserts one row holding the query, the fragment number and the current
 * time through the app's content resolver.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentValues;
import android.database.SQLException;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;

/**
 * Remembers a search of a fragment (recent_searches), which its search suggestions then offer.
 */
public final class AddRecentSearchQueryTask extends ThreadPoolAsyncTask<Void, Void, Void> {

    private final String mQuery;
    private final int mFragmentNumber;

    public AddRecentSearchQueryTask(final String query, final int fragmentNumber) {
        mQuery = query;
        mFragmentNumber = fragmentNumber;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // A null or empty query is not stored.
        if (TextUtils.isEmpty(mQuery)) {
            return null;
        }
        final ContentValues cv = new ContentValues();
        cv.put("query", mQuery);
        cv.put("search_fragment", mFragmentNumber);
        // The time is in milliseconds since the epoch.
        cv.put("tm", System.currentTimeMillis());
        try {
            // An SQLException is swallowed, and the task returns null whether or not the insert
            // succeeded.
            MyApplication.getInstance().getContentResolver().insert(MasterContract.RecentSearches.CONTENT_URI, cv);
        } catch (final SQLException e) {
            // the search is not remembered
        }
        return null;
    }
}
