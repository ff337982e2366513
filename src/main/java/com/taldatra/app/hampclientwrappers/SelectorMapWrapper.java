/*
 * Stores the set of selector ids linked to a target id and version in the selector_map table.
 * write either runs one insert-or-replace per id on a database or queues one upsert operation per
 * id. read collects the linked ids through the content resolver, and both delete methods remove
 * every link of a target version, one directly and one as a queued operation. Writes only add or
 * replace rows, so replacing a whole set takes a delete first.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class SelectorMapWrapper {
    /**
     * Null after the no-argument constructor, in which case both write methods do nothing.
     */
    private Set<Long> mIDs;

    public SelectorMapWrapper(Set<Long> ids) {
        mIDs = ids;
    }

    public SelectorMapWrapper() {

    }

    /**
     * Example: ids {3, 8} for target 10 version 2 give rows (10, 2, 3) and (10, 2, 8); rows for
     * other selector ids are left in place.
     */
    public final void write(SQLiteDatabase db,
                     long target_id,
                     long target_version) throws SQLException {
        if (mIDs != null) {
            for (Long id : mIDs) {
                SQLiteStatement statement_upsert = db.compileStatement(
                        "INSERT OR REPLACE INTO selector_map (target_id, target_version, selector_id) VALUES (?, ?, ?)");
                statement_upsert.bindLong(1, target_id);
                statement_upsert.bindLong(2, target_version);
                statement_upsert.bindLong(3, id);
                statement_upsert.executeInsert();
            }
        }
    }

    /**
     * Package-private; the operations only run when the caller applies the list, and they carry
     * the upsert=true parameter for the content provider.
     */
    final void write(final ArrayList<ContentProviderOperation> oplist,
                     final long target_id,
                     final long target_version)
            throws SQLException {
        if (mIDs != null) {
            for (Long id : mIDs) {
                ContentValues values = new ContentValues();
                values.put("target_id", target_id);
                values.put("target_version", target_version);
                values.put("selector_id", id);
                ContentProviderOperation.Builder cpo = ContentProviderOperation
                        .newUpdate(MasterContract.SelectorMap.CONTENT_URI
                                .buildUpon().appendQueryParameter("upsert", "true").build())
                        .withValues(values)
                        .withSelection("target_id=? AND target_version=? AND selector_id=?",
                                new String[]{
                                        String.valueOf(target_id),
                                        String.valueOf(target_version),
                                        String.valueOf(id),
                                });
                oplist.add(cpo.build());
            }
        }
    }

    /**
     * Returns an empty set, not null, when the cursor is null or has no rows.
     */
    static Set<Long> read(long target_id, long target_version) throws SQLException {
        Set<Long> ret = new HashSet<>();
        try (Cursor cursor = MyApplication.getInstance().getContentResolver()
                .query(MasterContract.SelectorMap.CONTENT_URI,
                        new String[]{"selector_id"},
                        "target_id='" + target_id + "' AND target_version='" + target_version + "'",
                        null,
                        null)) {
            while (cursor != null && cursor.moveToNext()) {
                ret.add(cursor.getLong(cursor.getColumnIndexOrThrow("selector_id")));
            }
        }
        return ret;
    }

    /**
     * Runs immediately on the given database, unlike the queued variant below.
     */
    static void delete(SQLiteDatabase db,
                long target_id,
                long target_version) {
        SQLiteStatement statement_delete = db.compileStatement(
                "DELETE FROM selector_map WHERE target_id=? AND target_version=?");
        statement_delete.bindLong(1, target_id);
        statement_delete.bindLong(2, target_version);
        statement_delete.executeUpdateDelete();
    }

    /**
     * Public counterpart of the direct delete that only appends the operation for a later batch.
     */
    public static void delete(final ArrayList<ContentProviderOperation> oplist,
                              final long target_id,
                              final long target_version) {
        ContentProviderOperation.Builder cpo = ContentProviderOperation
                .newDelete(MasterContract.SelectorMap.CONTENT_URI)
                .withSelection("target_id=? AND target_version=?",
                        new String[]{String.valueOf(target_id),
                                String.valueOf(target_version)});
        oplist.add(cpo.build());
    }

}
