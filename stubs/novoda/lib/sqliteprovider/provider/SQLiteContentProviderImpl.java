// Stand-in for novoda sqlite-provider's SQLiteContentProviderImpl (a fork; not served here): a
// ContentProvider over one SQLite database whose table is the URI's first path segment. Writes
// run in a transaction each, a batch in one transaction; queries take the URI's groupBy, having
// and limit parameters. The app notifies changed URIs itself (MasterProvider.notifyAll).
package novoda.lib.sqliteprovider.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

import novoda.lib.sqliteprovider.util.UriUtils;

public abstract class SQLiteContentProviderImpl extends ContentProvider {

    protected SQLiteOpenHelper mOpenHelper;

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    @Override
    public boolean onCreate() {
        mOpenHelper = getDatabaseHelper(getContext());
        return true;
    }

    /** Takes the database helper again (after the database file has moved). */
    public void resetDatabase() {
        mOpenHelper = getDatabaseHelper(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(UriUtils.getItemDirID(uri));
        Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs,
                uri.getQueryParameter("groupBy"), uri.getQueryParameter("having"), sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return (UriUtils.isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + UriUtils.getItemDirID(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Uri result = insertInTransaction(uri, values);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = updateInTransaction(uri, values, selection, selectionArgs);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = deleteInTransaction(uri, selection, selectionArgs);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** All operations in one transaction: either all of them take effect or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
