/*
 * Stores a set of Tag key/value pairs for one target id and version, either straight into the tags
 * table of a SQLiteDatabase or as ContentProviderOperations appended to a batch list. Reading goes
 * through the application's ContentResolver. Outside the sync adapter, both write paths first read
 * the stored tags and skip all work when they already match. Otherwise they clear the whole set
 * and then upsert each tag. Static delete helpers remove every tag of one target version by either
 * route.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class TagWrapper {

    /**
     * Null means there is nothing to write, and both write methods then return at once; read
     * replaces it with a fresh set.
     */
    private Set<Tag> mTags;

    public TagWrapper(Set<Tag> tags) {
        this.mTags = tags;
    }

    /**
     * Leaves mTags null; this form is used only to call read.
     */
    public TagWrapper() {
    }

    public final void write(
            SQLiteDatabase db,
            long target_id,
            long target_version,
            long changeset_id,
            WriteParams writeParams)
            throws SQLException {
        if (this.mTags == null) {
            return;
        }
        SQLiteStatement statement_delete;
        // Sync-adapter writes skip the comparison and the delete, so stored tags that are absent
        // from mTags stay in the table.
        if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
            // remove all tags for this target if we have changes
            Set<Tag> existingList = new TagWrapper().read(target_id, target_version);
            // Equal content means nothing is written, so changeset_id is not updated either. For
            // example, stored {a=1} and new {a=1} return here, while stored {a=1} and new {a=2}
            // delete a=1 and insert a=2.
            if (tagListsMatchInAnyOrder(this.mTags, existingList)) {
                return;
            }
            statement_delete = db.compileStatement("DELETE FROM tags WHERE target_id=? AND target_version=?");
            statement_delete.bindLong(1, target_id);
            statement_delete.bindLong(2, target_version);
            statement_delete.executeUpdateDelete();
        }

        SQLiteStatement statement_upsert = db.compileStatement("INSERT OR REPLACE INTO tags (target_id, target_version, changeset_id, k, v, deleted) VALUES (?, ?, ?, ?, ?, ?)");
        // The one compiled statement is reused; each pass rebinds all six parameters before
        // executing.
        for (Tag tag : this.mTags) {
            statement_upsert.bindLong(1, target_id);
            statement_upsert.bindLong(2, target_version);
            statement_upsert.bindLong(3, changeset_id);
            statement_upsert.bindString(4, tag.k);
            statement_upsert.bindString(5, tag.v);
            // An unset deleted flag is stored as 0.
            statement_upsert.bindLong(6, tag.isSetDeleted() ? tag.deleted : 0);

            // NB this is an upsert, so duplicate rows are replaced
            statement_upsert.executeInsert();
        }
    }

    final void write(
            ArrayList<ContentProviderOperation> oplist,
            long target_id,
            long target_version,
            long changeset_id,
            WriteParams writeParams)
            throws SQLException {
        if (this.mTags == null) {
            return;
        }
        Uri uriWID = ContentUris.withAppendedId(MasterContract.Tags.CONTENT_URI, target_id);

        if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
            // remove all tags for this target if we have changes
            final Set<Tag> existingList = new TagWrapper().read(target_id, target_version);
            if (tagListsMatchInAnyOrder(this.mTags, existingList)) {
                return;
            }
            // The delete is queued before the upserts so that, when the batch is applied in order,
            // the old set is cleared first.
            ContentProviderOperation.Builder cpod = ContentProviderOperation.newDelete(uriWID).withSelection("target_id=? AND target_version=?", new String[]{String.valueOf(target_id), String.valueOf(target_version)});
            oplist.add(cpod.build());
        }

        for (Tag tag : this.mTags) {
            ContentValues cv = new ContentValues();
            cv.put("target_id", target_id);
            cv.put("target_version", target_version);
            cv.put("changeset_id", changeset_id);
            cv.put("k", tag.k);
            cv.put("v", tag.v);
            // Unlike the SQLiteDatabase path, an unset deleted flag leaves the column out rather
            // than writing 0.
            if (tag.isSetDeleted()) {
                cv.put("deleted", tag.deleted);
            }

            // The selection identifies the row by target, version, key and value. The upsert=true
            // query parameter is carried on the URI for the provider to act on.
            ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(uriWID.buildUpon().appendQueryParameter("upsert", "true").build()).withValues(cv).withSelection("target_id=? AND target_version=? AND k=? AND v=?", new String[]{String.valueOf(target_id), String.valueOf(target_version), tag.k, tag.v});
            oplist.add(cpo.build());
        }
    }

    /**
     * Overwrites mTags, so any tags held by this instance are discarded. A null cursor or no rows
     * returns the empty set, and try-with-resources closes the cursor.
     */
    final Set<Tag> read(long target_id, long target_version) throws SQLException {
        this.mTags = new HashSet<Tag>();

        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        try (Cursor c = cr.query(MasterContract.Tags.CONTENT_URI, MasterContract.Tags.PROJECTION_ALL, "target_id=? AND target_version=?", new String[]{String.valueOf(target_id), String.valueOf(target_version)}, null)) {
            if (c == null || c.getCount() == 0) {
                return this.mTags;
            }
            while (c.moveToNext()) {
                Tag tag = new Tag();
                tag.k = c.getString(c.getColumnIndexOrThrow("k"));
                tag.v = c.getString(c.getColumnIndexOrThrow("v"));
                tag.setDeleted(c.getLong(c.getColumnIndexOrThrow("deleted")));
                this.mTags.add(tag);
            }
        }
        return this.mTags;
    }

    /**
     * Two nulls match, and one null or different sizes do not. Each tag in alist must then find a
     * tag in blist with the same k and v and the same deleted state. Deleted counts only when it
     * is set and above 0, so unset and 0 are treated alike.
     */
    private static boolean tagListsMatchInAnyOrder(Collection<Tag> alist, Collection<Tag> blist) {
        boolean found;
        if ((alist == null) && (blist == null)) {
            return true;
        }
        if ((alist == null) || (blist == null) || (alist.size() != blist.size())) {
            return false;
        }
        for (Tag atag : alist) {
            found = false;

            for (Tag btag : blist) {
                if (atag.k.equals(btag.k) && atag.v.equals(btag.v) && (atag.isSetDeleted() && (atag.deleted > 0)) == (btag.isSetDeleted() && (btag.deleted > 0))) {
                    // matches
                    found = true;
                    break;
                }
            }
            if (!found) {
                // atag didn't match anything in blist
                return false;
            }
        }
        // each item in alist matched an entry in blist
        return true;
    }

    /**
     * Removes the version's rows whatever their changeset_id.
     */
    static void delete(SQLiteDatabase db, long target_id, long target_version) {
        SQLiteStatement statement_delete = db.compileStatement("DELETE FROM tags WHERE target_id=? AND target_version=?");
        statement_delete.bindLong(1, target_id);
        statement_delete.bindLong(2, target_version);
        statement_delete.executeUpdateDelete();
    }

    /**
     * Only queues the delete; no rows change until the batch is applied.
     */
    public static void delete(ArrayList<ContentProviderOperation> oplist, long target_id, long target_version) {
        Uri uriWID = ContentUris.withAppendedId(MasterContract.Tags.CONTENT_URI, target_id);
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(uriWID).withSelection("target_id=? AND target_version=?", new String[]{String.valueOf(target_id), String.valueOf(target_version)});
        oplist.add(cpo.build());
    }
}
