/*
 * Reads and writes versioned selectors in the selectors table together with their resources and
 * tags. A write without an id creates a proxy id at version 1. A user write of an existing
 * selector stores the next version after the highest stored one as dirty. A sync write keeps the
 * incoming version, stores it clean, and first re-writes local dirty versions as user writes. read
 * loads one version, or the latest, with resources and tags. updateProxy swaps a locally created
 * proxy selector for the server's response and moves the user's votes from proxy ids to real ids.
 */
package com.taldatra.app.hampclientwrappers;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.Response;
import com.taldatra.hamp.type.Selector;

import java.util.Map;

public final class SelectorWrapper {
    /**
     * Input of write and output of read; read resets it to null first, and updateProxy swaps it
     * between the proxy and the response.
     */
    public Selector mSelector;

    public SelectorWrapper(Selector selector) {
        mSelector = selector;
    }

    public SelectorWrapper() {
    }

    /**
     * Returns the same selector, whose id, version and changeset id may have been changed here, or
     * null if none was set.
     */
    public final Selector write(SQLiteDatabase db, WriteParams writeParams) throws SQLException {
        if (mSelector == null) return null;
        long mindirtyversion = 0;
        long maxdirtyversion = 0;
        long maxversion = 0;

        long dirty = 0;
        // An unset id or an id of zero both count as a new selector.
        if (!mSelector.isSetId() || mSelector.id == 0) {
            /*
                This is a new selector without an id, so it gets a proxy id and is marked
                dirty.
             */
            long proxy_id = ProxyIDWrapper.getInstance().getNewProxyID();
            mSelector.setId(proxy_id);

            // This selector has never existed so it's the first version.
            mSelector.setVersion(1);

            mSelector.setChangeset_id(-1);

            mSelector.setDeleted(0);

            dirty = 1;
        } else {
            // Find the lowest and highest dirty versions and the highest stored version.
            StringBuilder sql = new StringBuilder("SELECT MIN(pmin.version) mindirtyversion, MAX(pmax.version) maxdirtyversion, MAX(pall.version) maxversion");
            sql.append(" FROM selectors pall");
            sql.append(" LEFT JOIN selectors pmin ON (pmin.id=");
            sql.append(mSelector.id);
            sql.append(" AND pmin.dirty=1)");
            sql.append(" LEFT JOIN selectors pmax ON (pmax.id=");
            sql.append(mSelector.id);
            sql.append(" AND pmax.dirty=1)");
            sql.append(" WHERE pall.id=");
            sql.append(mSelector.id);
            sql.append(" GROUP BY pall.id");
            // Example: stored versions 1 (clean), 2 and 3 (dirty) give mindirtyversion 2,
            // maxdirtyversion 3 and maxversion 3. With no stored row for the id, all three stay 0,
            // so a user write stores version 1.
            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql.toString()).build();

            try (Cursor cursor = MyApplication.getInstance().getContentResolver()
                    .query(uri,
                            null,
                            null,
                            null,
                            null)) {
                // GROUP BY pall.id yields at most one row, so the loop sets the three values at
                // most once.
                while (cursor != null && cursor.moveToNext()) {
                    mindirtyversion = cursor.getLong(cursor.getColumnIndexOrThrow("mindirtyversion"));
                    maxdirtyversion = cursor.getLong(cursor.getColumnIndexOrThrow("maxdirtyversion"));
                    maxversion = cursor.getLong(cursor.getColumnIndexOrThrow("maxversion"));
                }
            }

            // Only sync writes that are not upload results re-write dirty versions, and only when
            // the incoming version is at or below the lowest dirty one. Example: incoming version
            // 2 with dirty versions 2 and 3 re-writes version 3 first and then version 2, before
            // this selector's own row.
            if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
                /*
                   When a sync result arrives while dirty local versions exist at or above
                   its version, each dirty version is re-written one version higher as a
                   user write.
                 */
                if (writeParams.mIsResultOfUpload == false &&
                        mindirtyversion > 0 &&
                        mSelector.version >= mindirtyversion) {
                    // Reprocess from maxdirtyversion down to this selector's version.
                    long version = maxdirtyversion;
                    SelectorWrapper w;
                    Selector dirtyselector;

                    // Versions that read returns null for are skipped. The nested user write
                    // computes its own version from the highest stored version plus one.
                    while (version >= mSelector.version) {
                        dirtyselector = new SelectorWrapper().read(mSelector.id, Optional.of(version), true, true);
                        if (dirtyselector != null) {
                            // Try to write the next version.
                            dirtyselector.setVersion(version + 1);

                            WriteParams.Builder builder = WriteParams.builder();
                            builder.writeType = WriteType.USER;
                            builder.forceWriteResources = true;
                            builder.isResultOfUpload = false;
                            WriteParams wp = builder.build();

                            w = new SelectorWrapper(dirtyselector);
                            w.write(db, wp);
                        }
                        version--;
                    }
                }
                // Sync writes keep the incoming version and changeset id and are stored clean.
                dirty = 0;
            } else if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
                // This is a normal write by the user which is being written here.
                mSelector.setVersion(maxversion + 1);
                mSelector.setChangeset_id(-1);
                dirty = 1;
            }
        }

        // maxversion lets the resource write compare against the links of the highest stored
        // version; for a new selector it is 0.
        ResourceListWrapper resourcesWrapper = new ResourceListWrapper(mSelector.resources);
        resourcesWrapper.write(db,
                mSelector.id,
                mSelector.version,
                maxversion,
                mSelector.changeset_id,
                writeParams);

        TagWrapper tagsWrapper = new TagWrapper(mSelector.tags);
        tagsWrapper.write(db, mSelector.id, mSelector.version, mSelector.changeset_id, writeParams);

        // Only user writes record a changeset, using the selector's changeset id and the user id
        // from preferences, with -1 when that id is absent.
        if (writeParams.mWriteType == WriteType.USER) {
            Changeset changeset = new Changeset()
                    .setId(mSelector.changeset_id)
                    .setUser_id(SP.getDef().getLong("id", -1))
                    .setCreatetime()
                    .setClosetime()
                    .setCommittime()
                    .setMinlate6()
                    .setMaxlate6()
                    .setMinlone6()
                    .setMaxlone6()
                    .setNumchanges();
            ChangesetWrapper wc = new ChangesetWrapper(changeset);
            wc.write(db, writeParams);
        }

        // The selector row is written last, after its resources, tags and changeset. bindString
        // throws on null, so shortname and longname must be set.
        SQLiteStatement statement_upsert = db.compileStatement(
                "INSERT OR REPLACE INTO selectors (id, version, changeset_id, shortname, longname, deleted, dirty) VALUES (?, ?, ?, ?, ?, ?, ?)");
        statement_upsert.bindLong(1, mSelector.id);
        statement_upsert.bindLong(2, mSelector.version);
        statement_upsert.bindLong(3, mSelector.changeset_id);
        statement_upsert.bindString(4, mSelector.shortname);
        statement_upsert.bindString(5, mSelector.longname);
        statement_upsert.bindLong(6, mSelector.deleted);
        statement_upsert.bindLong(7, dirty);
        statement_upsert.executeInsert();
        return mSelector;
    }

    /**
     * Without a version, rows are sorted by version descending and only the first is used, which
     * gives the latest version. Returns null when no row matches. Resources and tags are read at
     * the loaded version.
     */
    public final Selector read(long id, Optional<Long> version, boolean withPreviewResourcesData, boolean withFullResourcesData) throws SQLException {
        mSelector = null;
        String sort = null;
        String selection;

        selection = "id='" + id + "'";
        if (!version.isPresent()) {
            sort = "version DESC";
        } else {
            selection += " AND version='" + String.valueOf(version.get()) + "'";
        }

        try (Cursor cursor = MyApplication.getInstance().getContentResolver()
                .query(MasterContract.Selectors.CONTENT_URI,
                        null,
                        selection,
                        null,
                        sort)) {
            if (cursor == null || cursor.getCount() == 0) return mSelector;

            if (cursor.moveToNext()) {
                mSelector = new Selector()
                        .setId(cursor.getLong(
                                cursor.getColumnIndexOrThrow("id")
                        ))
                        .setVersion(cursor.getLong(
                                cursor.getColumnIndexOrThrow("version")
                        ))
                        .setChangeset_id(cursor.getLong(
                                cursor.getColumnIndexOrThrow("changeset_id")
                        ));
                mSelector.shortname = cursor.getString(cursor.getColumnIndexOrThrow("shortname"));
                mSelector.longname = cursor.getString(cursor.getColumnIndexOrThrow("longname"));
                mSelector.setDeleted(
                        cursor.getLong(cursor.getColumnIndexOrThrow("deleted")
                        ));

                mSelector.resources = new ResourceListWrapper().read(mSelector.id,
                        mSelector.version,
                        withPreviewResourcesData,
                        withFullResourcesData,
                        ReadType.USER);

                mSelector.tags = new TagWrapper().read(mSelector.id, mSelector.version);
            }
        }

        return mSelector;
    }

    /**
     * Public entry to the private delete, which updateProxy also uses.
     */
    public final void deleteSelector(SQLiteDatabase db) throws SQLException {
        delete(db);
    }

    /**
     * Removes only the held id and version: proxy resources through ResourceWrapper, then tags,
     * then the selector row; other versions stay.
     */
    private void delete(SQLiteDatabase db) throws SQLException {
        if (mSelector == null) {
            return;
        }
        new ResourceWrapper().deleteProxies(db, mSelector.id, mSelector.version);
        TagWrapper.delete(db, mSelector.id, mSelector.version);
        SQLiteStatement statement_delete = db.compileStatement("DELETE FROM selectors WHERE id=? AND version=?");
        statement_delete.bindLong(1, mSelector.id);
        statement_delete.bindLong(2, mSelector.version);
        statement_delete.executeUpdateDelete();
    }

    /**
     * The steps run in order. Resource data is copied from the proxy into the response before the
     * proxy is deleted. The response is written as a clean upload result, so no dirty re-write
     * runs. Then votes are repointed. A null response makes this return without changes; a null
     * proxy skips the copy, and delete does nothing.
     */
    public final void updateProxy(SQLiteDatabase db, Selector proxySelector, Response response) throws SQLException {
        if (proxySelector != null && response != null) {
            ResourceListWrapper.updateResponseResourcesWithProxy(proxySelector.resources, response.selector.resources, response.proxyidmap);
        }
        if (response == null) return;
        mSelector = proxySelector;
        delete(db);

        mSelector = response.selector;
        WriteParams.Builder builder = WriteParams.builder();
        builder.writeType = WriteType.SYNC_ADAPTER;
        builder.isResultOfUpload = true;
        builder.forceWriteResources = true;
        WriteParams writeParams = builder.build();

        write(db, writeParams);

        // Keys are proxy ids and values are real ids; with the map {1001 → 42}, the user's votes
        // on target 1001 now point at 42.
        for (Map.Entry<Long, Long> entry : response.proxyidmap.entrySet()) {
            long proxy = entry.getKey();
            long real = entry.getValue();
            SQLiteStatement statement_update_votes = db.compileStatement(
                    "UPDATE votes SET target_id=? WHERE user_id=? AND target_id=?");
            statement_update_votes.bindLong(1, real);
            statement_update_votes.bindLong(2, SP.getDef().getLong("id", -1));
            statement_update_votes.bindLong(3, proxy);
            statement_update_votes.executeUpdateDelete();
        }
    }
}
