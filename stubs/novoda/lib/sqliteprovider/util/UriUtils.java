// Stand-in for novoda sqlite-provider's UriUtils (not served here): reads the table and the
// item id of a content URI such as content://<authority>/<table>[/<id>].
package novoda.lib.sqliteprovider.util;

import android.net.Uri;
import android.text.TextUtils;

public final class UriUtils {

    private UriUtils() {}

    /** True when the URI names one row: its last path segment is a number. */
    public static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return uri.getPathSegments().size() > 1 && !TextUtils.isEmpty(last) && TextUtils.isDigitsOnly(last);
    }

    /** The table the URI is about: its first path segment. */
    public static String getItemDirID(Uri uri) {
        return uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
    }
}
