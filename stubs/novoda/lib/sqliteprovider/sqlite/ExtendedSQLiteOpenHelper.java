// Stand-in for novoda sqlite-provider's ExtendedSQLiteOpenHelper (not served here): an
// SQLiteOpenHelper on a database file given by its full path.
package novoda.lib.sqliteprovider.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class ExtendedSQLiteOpenHelper extends SQLiteOpenHelper {

    public ExtendedSQLiteOpenHelper(Context context, String dbPath, int version) {
        super(context, dbPath, null, version);
    }
}
