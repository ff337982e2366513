/*
 * Builds the master content provider URI for feed suggestions, carrying a raw SQL query as its
 * rawquery parameter; getFragmentNumber reports 3.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.net.Uri;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.format.Strings;

public final class FeedSuggestionsAdapter2 extends AbstractSuggestionsAdapter2 {
    public FeedSuggestionsAdapter2(Activity mContext) {
        super(mContext);
    }

    @Override
    public final int getFragmentNumber() {
        return 3;
    }

    @Override
    protected final Uri getSuggestionsUri(String input) {
        // The sanitized input is trimmed and placed between % wildcards, so it matches anywhere in
        // displayname or recordname; aliasing to col1 and col2 gives the same column names as the
        // list adapter's query.
        final String sanitizedInput = Strings.sanitizeSearchQuery(input);

        // displayname, recordname
        final String query = "SELECT " +
                "displayname col1, " +
                "recordname col2 " +
                "FROM " +
                "feed_tbl_view" + " " +
                "WHERE displayname LIKE '%" + sanitizedInput.trim() + "%' " +
                "OR recordname LIKE '%" + sanitizedInput.trim() + "%'";

        final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawquery", query)
                .build();
        return uri;
    }
}
