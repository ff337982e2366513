/*
 * Builds the master content provider URI for point list suggestions, passing a raw SQL query as
 * its rawquery parameter; getFragmentNumber reports 1.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.net.Uri;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.format.Strings;

public final class ListSuggestionsAdapter2 extends AbstractSuggestionsAdapter2 {


    public ListSuggestionsAdapter2(Activity mContext) {
        super(mContext);
    }

    @Override
    public final int getFragmentNumber() {
        return 1;
    }

    @Override
    protected final Uri getSuggestionsUri(String input) {
        // GROUP BY id collapses each point's versions into one row reporting MAX(version), and
        // HAVING keeps groups with deleted 0 whose name or description contains the trimmed,
        // sanitized input.
        final String sanitizedInput = Strings.sanitizeSearchQuery(input);

        // id, name, description, version
        final String query = "SELECT " +
                "id, " +
                "MAX(version) version, " +
                "name col1, " +
                "description col2 " +
                "FROM " +
                "points" + " " +
                "GROUP BY id " +
                "HAVING deleted=0 AND (" +
                "name LIKE '%" + sanitizedInput.trim() + "%' " +
                "OR " +
                "description LIKE '%" + sanitizedInput.trim() + "%')";

        final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawquery", query)
                .build();
        return uri;
    }
}
