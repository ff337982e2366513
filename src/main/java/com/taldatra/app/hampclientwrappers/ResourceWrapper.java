/*
 * Maps Resource objects to the resources, resource_map and tag tables, and to per-resource files,
 * through two parallel write paths. One executes SQLite statements directly on a given database;
 * the other queues ContentProviderOperations for a later batch. Both paths first read the stored
 * copy through read, then use compareResources or canBackfill to decide whether to write the row,
 * bump the version and mark it dirty. They then write tags through TagWrapper, store PDF and image
 * bytes as files named by getFile and other bytes in the data column, and finally link the
 * resource to its target in resource_map. Child resources are written recursively with the parent
 * as target, read rebuilds that tree, and deleteProxies walks it depth-first removing negative-id
 * children.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.IdVersion;
import com.taldatra.hamp.type.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TBaseHelper;

/**
 * Wraps the {@link Resource} class for SQLite access
 * Used to map Resource POJO to SQLite and to hide additional business logic
 */
public final class ResourceWrapper {

    /**
     * Holds the resource being written, or the last result of read; read resets it to null before
     * querying, which discards any resource passed to the constructor.
     */
    private Resource mResource = null;

    /**
     * Used for lookups: every read in this class starts from a fresh instance, so the wrapper
     * being written keeps its own mResource.
     */
    public ResourceWrapper() {}
    public ResourceWrapper(Resource resource) {
        this.mResource = resource;
    }

    /**
     * Writes mResource and its map row directly with SQLite statements on db, linking it to
     * target_id and target_version. For SYNC_ADAPTER writes dirty stays 0 and an existing row is
     * rewritten only when canBackfill finds missing bytes to fill. For other writes an unchanged
     * resource is skipped, while a changed or new one gets changeset_id, dirty 1 and possibly a
     * new version. Tag and child writes use the same db.
     */
    final void write(SQLiteDatabase db, final long target_id, final long target_version, final long changeset_id, WriteParams writeParams) throws SQLException {
        // Both default to true, so a write of a resource with no stored copy writes the row and
        // its bytes.
        boolean writeResource = true, writeData = true;
        // Stays 0 for sync adapter writes; for other writes it takes the stored flag of the latest
        // version and becomes 1 on any change, and the same value is bound into both the resource
        // row and the map row.
        long dirty = 0;

        //Skip null resources (this shouldn't be happening)
        if (mResource == null)
            return;

        // Column 10 (data) is bound only for mimes that are neither PDF nor image; for those two
        // the bytes go to files instead.
        SQLiteStatement statement_upsert = db.compileStatement("INSERT OR REPLACE INTO resources (id, version, changeset_id, owner_id, deleted, mime, width_px, height_px, sizebytes, data, dirty, data_version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {

            //When the SyncAdapter writes, we only write the bytes if the byte data is available locally
            if ( (mResource.isSetPreview() && mResource.preview.isSetBody()) || (mResource.isSetFull() && mResource.full.isSetBody()) ) {
                // The stored copy is read with USER type so file bytes and their hashes are loaded
                // for comparison with the incoming bodies.
                Resource existingResWrapper = new ResourceWrapper().read(mResource.id, Optional.of(mResource.version), true, true, ReadType.USER);

                // With no stored copy writeResource stays true; otherwise the row is rewritten
                // only when canBackfill finds the stored copy lacks a body the incoming one
                // carries, e.g. a stored full with the same size and hash but no body.
                if (existingResWrapper != null)
                    writeResource = canBackfill(existingResWrapper, mResource);
                writeData = true;
            }
            else {
                // No bytes arrived, so the non-file branch below rebinds the stored data blob
                // instead of clearing it.
                writeData = false;
            }
        }
        else {
            //Determine if the contents of this resource have changed from existing AND
            //if the version number needs to be incremented
            if (mResource.isSetId() && mResource.id != 0) {
                // Only the dirty flag matters here; the MAX aggregate makes the query return one
                // row, and SQLite takes the bare dirty column from the row holding the highest
                // version.
                Cursor c =
                        MyApplication.getInstance().getContentResolver().query(MasterContract.Resources.CONTENT_URI,
                                new String[]{
                                        "dirty",
                                        "MAX(version) maxversion"
                                },
                                "id=?",
                                new String[]{String.valueOf(mResource.id)}, null);

                try {
                    if (c != null)
                    if (c.moveToNext()) {
                        //The closest match is the last one
                        dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                    }
                } finally {
                    if (c != null) c.close();
                }

                //Now determine if there are any changes
                Resource existingResWrapper = new ResourceWrapper().read(mResource.id, Optional.of(mResource.version), true, true, ReadType.USER);

                // With no stored copy at this id and version, writeResource stays true and dirty
                // keeps the value read above.
                if (existingResWrapper != null) {
                    // compareResources checks ids, version, owner, tags, mime, size fields,
                    // preview and full hashes, deleted and children; any difference counts as a
                    // change.
                    if (compareResources(existingResWrapper, mResource)) {
                        //CASE: Contents are identical, no updates needed
                        //This also assumes that if the resource hasn't changed, then the changeset hasn't changed
                        writeResource = false;
                    }
                    else {
                        //CASE: Contents have changed
                        //assign a new changeset id
                        mResource.setChangeset_id(changeset_id);

                        //COURTESY VERSIONING...
                        if (dirty == 0) {
                        /*
                            If unsaved updates have not been made (i.e. dirty == 0),
                            then increase version (which implies inserting new record)

                            Otherwise, we want to preserve the version number so that
                            we're updating the existing record
                         */
                            long version = existingResWrapper.version + 1;
                            // Example: stored version 3 with dirty 0 becomes version 4, so the
                            // upsert below writes a new id/version pair and leaves version 3
                            // alone; with dirty 1 the version stays 3 and that row is replaced.
                            mResource.setVersion(version);
                        }

                        //The version may have been bumped, so the row is written whether or not the data changed
                        writeResource = true;

                        // Marks the row unsaved; this value is also bound into the map row further
                        // down.
                        dirty = 1;
                    }
                }
            }
            else {
                //CASE: This is a new resource
                //Let's set it as dirty
                //Generate a new id
                long id = ProxyIDWrapper.getInstance().getNewProxyID();
                // New resources get a fresh id from ProxyIDWrapper, start at version 1 and
                // data_version 1, and take the owner id stored under "id" in the default
                // preferences, or -1 when none is stored.
                mResource.setId(id);
                mResource.setVersion(1);
                mResource.setData_version(1);
                //assign a new changeset id
                mResource.setChangeset_id(changeset_id);
                mResource.setOwner_id(SP.getDef().getLong("id", -1));
                dirty = 1;
            }
        }


        // The row is written when a change was detected or when either write flag forces it; the
        // map row and the children below are written in every case.
        if (writeResource || writeParams.mForceWriteResources || writeParams.mWriteResourceWithNewTagsOnly) {
            // Stays 1 if the tags-only lookup finds no row or throws.
            long data_version = 1;

            //If we're writing tags and only tags (i.e. force flag wasn't set)
            if (writeParams.mWriteResourceWithNewTagsOnly) {
                //Get the new data_version number
                String sql =
                        "SELECT data_version, MAX(version) maxversion FROM resources WHERE id=" + mResource.id;

                // The raw SQL travels to the provider in the rawquery parameter; with
                // MAX(version), SQLite returns data_version from the latest version's row, so a
                // tags-only write keeps pointing at the bytes already stored.
                final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter(
                        "rawquery", sql).build();

                try {
                    Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                    try {
                        if (c != null) {
                            if (!c.isClosed() && c.moveToFirst()) {
                                data_version = c.getLong(c.getColumnIndexOrThrow("data_version"));
                            }
                        }
                    } finally {
                        if (c != null) c.close();
                    }

                } catch (SQLException e) {
                }
            }
            else {
                //This is a complete resource update
                data_version = mResource.version;
            }



            // save any new tags
            final TagWrapper tagWrapper = new TagWrapper(mResource.tags);
            // Tags are written before the resource row, under the possibly bumped version and the
            // new changeset id.
            tagWrapper.write(db, mResource.id, mResource.version, mResource.changeset_id, writeParams);


            /*
            Save resource:
            Save data to filesystem instead of db and update data_version
            */
            if ("application/pdf".equals(mResource.mime)) {
                // Only the full body is stored for PDFs; a PDF preview body is not written here.
                if (mResource.full != null && mResource.full.getBody() != null) {
                    String external_storage = Mounts.getRoot();
                    File shared_dir = new File(external_storage, "/resources/");
                    shared_dir.mkdirs();

                    // Example: id 42 at version 4 gives resources/42.4.pdf; a write failure is
                    // only printed, so the row below is still written.
                    File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                    try {
                        FileOutputStream out = new FileOutputStream(file_full);
                        out.write(mResource.full.getBody());
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (Utils.isImageMime(mResource.mime)) {
                //Full - Save to filesystem
                if (mResource.full != null && mResource.full.isSetBody()) {
                    // Image full bytes go to resources/<id>.<version>.hb, named by the current
                    // version.
                    File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                    try {
                        FileOutputStream out = new FileOutputStream(file_full);
                        // copyBinary gives a copy of the body buffer, and the write takes its
                        // backing array from arrayOffset plus position for the remaining bytes, so
                        // only the body's own bytes reach the file.
                        ByteBuffer buffer = TBaseHelper.copyBinary(mResource.full.body);
                        out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Preview
                if (mResource.preview != null && mResource.preview.isSetBody()) {
                    // Preview bytes go to resources_preview/<id>.<version>.hb; each of the two
                    // files is written only when its own body is set.
                    File file_preview = ResourceWrapper.getFile(false, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                    try {
                        FileOutputStream out = new FileOutputStream(file_preview);
                        ByteBuffer buffer = TBaseHelper.copyBinary(mResource.preview.body);
                        out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Other mimes keep their bytes in the data column of the row itself.
                if (writeData) {
                    //Save data to db
                    if (mResource.full != null && mResource.full.getBody() != null)
                        statement_upsert.bindBlob(10, mResource.full.getBody());
                    else
                        statement_upsert.bindNull(10);
                }
                else {
                    //Keep the data already stored for this resource
                    Resource existingRes = new ResourceWrapper().read(mResource.id, Optional.of(mResource.version), false, true, ReadType.USER);
                    // Reads the stored row without preview; if it has a blob it is rebound so
                    // INSERT OR REPLACE keeps it, otherwise column 10 stays unbound, which SQLite
                    // treats as NULL.
                    if (existingRes != null && existingRes.full != null && existingRes.full.getBody() != null)
                        statement_upsert.bindBlob(10, existingRes.full.getBody());
                }
            }


            //Update bindings
            mResource.setData_version(data_version);

            // Binds the columns in the order of the INSERT above; deleted, width, height and size
            // come straight from mResource.
            statement_upsert.bindLong(1, mResource.id);
            statement_upsert.bindLong(2, mResource.version);
            statement_upsert.bindLong(3, mResource.changeset_id);
            statement_upsert.bindLong(4, mResource.owner_id);
            statement_upsert.bindLong(5, mResource.deleted);
            statement_upsert.bindString(6, mResource.mime);
            statement_upsert.bindLong(7, mResource.width_px);
            statement_upsert.bindLong(8, mResource.height_px);
            statement_upsert.bindLong(9, mResource.sizebytes);
            statement_upsert.bindLong(11, dirty); //We should save over dirty status as long as there are still changes.
            // Column 12 gets the data_version chosen above, e.g. 3 after a tags-only write that
            // moved a resource from version 3 to 4.
            statement_upsert.bindLong(12, data_version);

            statement_upsert.executeInsert();
        }


        // The map row is upserted even when the resource row was skipped, refreshing its dirty
        // flag to the value computed above.
        SQLiteStatement statement_upsert_map = db.compileStatement("INSERT OR REPLACE INTO resource_map (resource_id, resource_version, target_id, target_version, dirty) VALUES (?, ?, ?, ?, ?)");

        statement_upsert_map.bindLong(1, mResource.id);
        statement_upsert_map.bindLong(2, mResource.version);
        statement_upsert_map.bindLong(3, target_id);
        statement_upsert_map.bindLong(4, target_version);
        statement_upsert_map.bindLong(5, dirty); //We should save over dirty status as long as there are still changes.


        statement_upsert_map.executeInsert();




        //Save the proxy resources (if there are any)
        if (mResource.isSetResources()) {
            // Each child is written with this resource's final id and version as its target, so a
            // version bump here also gives the children map rows under the new version; the same
            // changeset and flags are passed down.
            for (Resource r : mResource.resources) {
                final ResourceWrapper resourceWrapper = new ResourceWrapper(r);
                resourceWrapper.write(db, mResource.id, mResource.version, changeset_id, writeParams);
            }
        }



    }

    /**
     * Queue-based twin of the SQLite write: it adds ContentProviderOperations to oplist instead of
     * executing statements, so nothing reaches the database until the caller applies the batch,
     * while file writes happen at once. It differs in three ways: a set id with no matching row
     * counts as a new unsaved resource, data changes are checked separately with
     * compareResourceData, and dirty is put into the values only when a change or new resource is
     * found.
     */
    final void write(ArrayList<ContentProviderOperation> oplist, final long target_id, final long target_version, final long changeset_id, WriteParams writeParams) throws IllegalArgumentException, SQLException {
        ContentProviderOperation.Builder cpo;

        // Here writeData also gates the PDF, image and data-column writes below, not only the sync
        // adapter case.
        boolean writeResource = true, writeData = true;

        //Skip null resources (this shouldn't be happening)
        if (mResource == null)
            return;

        // cv becomes the resources row and cv_map the resource_map row; dirty is put into both
        // only for new or changed resources.
        final ContentValues cv = new ContentValues();
        final ContentValues cv_map = new ContentValues();


        if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
            //When the SyncAdapter writes, we only write the bytes if the byte data is available locally
            if ( (mResource.isSetPreview() && mResource.preview.isSetBody()) || (mResource.isSetFull() && mResource.full.isSetBody()) ) {
                // Same stored-copy lookup as the SQLite path, loading file bytes so canBackfill
                // can compare hashes.
                Resource existingResWrapper = new ResourceWrapper().read(mResource.id, Optional.of(mResource.version), true, true, ReadType.USER);

                if (existingResWrapper != null)
                    writeResource = canBackfill(existingResWrapper, mResource);
                writeData = true;
            }
            else {
                // Without incoming bytes no file or data column is written, which leaves stored
                // bytes in place.
                writeData = false;
            }
        }
        else {
            //Get saved dirty status of parent
            long saved_dirty = 0;

            //Determine if the contents of this resource have changed from existing AND
            //if the version number needs to be incremented
            if (mResource.isSetId() && mResource.id != 0) {
                // The dirty flag of the latest version is read into saved_dirty; it decides
                // versioning but, unlike the SQLite path, is not copied into the values.
                Cursor c =
                        MyApplication.getInstance().getContentResolver().query(MasterContract.Resources.CONTENT_URI,
                                new String[]{
                                        "dirty",
                                        "MAX(version) maxversion"
                                },
                                "id=?",
                                new String[]{String.valueOf(mResource.id)}, null);

                try {
                    if (c != null) {
                        if (c.moveToNext()) {
                            //The closest match is the latest one
                            saved_dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                        }
                    }
                } finally {
                    if (c != null) c.close();
                }


                //Now determine if there are any changes
                Resource existingResWrapper = new ResourceWrapper().read(mResource.id, Optional.of(mResource.version), true, true, ReadType.USER);

                // An id is set but no row exists at this id and version, e.g. a proxy built in
                // memory and not yet saved; it is written in full and marked dirty without
                // changing its id or version.
                if (existingResWrapper == null) {
                    //CASE: Loading a new unsaved resource
                    //Let's set it as dirty
                    writeResource = true;
                    writeData = true;

                    cv.put("dirty", 1);
                    cv_map.put("dirty", 1);
                }
                else if (existingResWrapper != null) {
                    if (compareResources(existingResWrapper, mResource)) {
                        //CASE: Contents are identical, no updates needed
                        //This also assumes that if the resource hasn't changed, then the changeset hasn't changed
                        writeResource = false;
                    }
                    else {
                        //CASE: Contents have changed
                        //assign a new changeset id
                        mResource.setChangeset_id(changeset_id);

                        //COURTESY VERSIONING...
                        if (saved_dirty == 0) {
                        /*
                            If unsaved updates have not been made (i.e. saved_dirty == 0),
                            then increase version (which implies inserting new record)

                            Otherwise, we want to preserve the version number so that
                            we're updating the existing record
                         */
                            long version = existingResWrapper.version + 1;
                            // Example: stored version 3 with saved_dirty 0 becomes version 4, so
                            // the operations below select id 42 version 4 rather than the stored
                            // row.
                            mResource.setVersion(version);
                        }


                        //Check to see if data has changed
                        if (mResource.isSetFull() && mResource.full.getBody() != null && compareResourceData(existingResWrapper, mResource))
                            writeData = false;
                        else if (mResource.isSetFull() && mResource.full.isSetBody())
                            writeData = true;
                        else
                            writeData = false;

                        writeResource = true;

                        cv.put("dirty", 1);
                        cv_map.put("dirty", 1);
                    }
                }
            }
            else {
                //CASE: This is a new resource
                //Let's set it as dirty
                //Generate a new id
                long id = ProxyIDWrapper.getInstance().getNewProxyID();
                // New resources get a fresh proxy id, version 1, data_version 1, this changeset
                // and the owner id from the default preferences, or -1 when none is stored.
                mResource.setId(id);
                mResource.setVersion(1);
                mResource.setData_version(1);
                //assign a new changeset id
                mResource.setChangeset_id(changeset_id);
                mResource.setOwner_id(SP.getDef().getLong("id", -1));

                cv.put("dirty", 1);
                cv_map.put("dirty", 1);
            }
        }

        // Same condition as the SQLite path: a detected change or either write flag queues the
        // row.
        if (writeResource || writeParams.mForceWriteResources || writeParams.mWriteResourceWithNewTagsOnly) {
            long data_version = 1;

            //If we're writing tags and only tags (i.e. force flag wasn't set)
            if (writeParams.mWriteResourceWithNewTagsOnly) {
                //Get the new data_version number
                String sql =
                    "SELECT data_version, MAX(version) maxversion FROM resources WHERE id=" + mResource.id;

                // With MAX(version), SQLite returns data_version from the latest version's row, so
                // tags-only writes keep pointing at the existing bytes.
                final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter(
                    "rawquery", sql).build();

                try {
                    Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                    try {
                        if (c != null) {
                            if (!c.isClosed() && c.moveToFirst()) {
                                data_version = c.getLong(c.getColumnIndexOrThrow("data_version"));
                            }
                        }
                    } finally {
                        if (c != null) c.close();
                    }

                } catch (SQLException e) {}
            }
            else {
                //This is a complete resource update
                data_version = mResource.version;
            }


            // save any new tags
            final TagWrapper tagWrapper = new TagWrapper(mResource.tags);
            // Tag operations are added to oplist before the resource row operation, so they run
            // first when the batch is applied.
            tagWrapper.write(oplist, mResource.id, mResource.version, mResource.changeset_id, writeParams);


            //Update bindings
            mResource.setData_version(data_version);

            // Same column values as the SQLite path; cv may already hold dirty from above.
            cv.put("id", mResource.id);
            cv.put("version", mResource.version);
            cv.put("changeset_id", mResource.changeset_id);
            cv.put("owner_id", mResource.owner_id);
            cv.put("deleted", mResource.deleted);
            cv.put("mime", mResource.mime);
            cv.put("width_px", mResource.width_px);
            cv.put("height_px", mResource.height_px);
            cv.put("sizebytes", mResource.sizebytes);
            cv.put("data_version", data_version);


            //Data
            /*
                Save resource:
                Save data to filesystem instead of db and update data_version
             */
            if ("application/pdf".equals(mResource.mime) && writeData) {
                // PDF bytes are written only when writeData is true, to a file named by the
                // current version, e.g. resources/42.4.pdf.
                if (mResource.full != null && mResource.full.getBody() != null) {
                    String external_storage = Mounts.getRoot();
                    File shared_dir = new File(external_storage, "/resources/");
                    shared_dir.mkdirs();

                    File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                    try {
                        FileOutputStream out = new FileOutputStream(file_full);
                        out.write(mResource.full.getBody());
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (Utils.isImageMime(mResource.mime) && writeData) {
                // Both image writes share one try, so a failure on the full file also skips the
                // preview; OutOfMemoryError is caught alongside other exceptions and only printed.
                try {
                    //Full
                    if (mResource.full != null && mResource.full.isSetBody()) {
                        File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                        FileOutputStream out = new FileOutputStream(file_full);
                        out.write(mResource.full.getBody());
                        out.close();
                    }

                    //Preview
                    if (mResource.preview != null && mResource.preview.isSetBody()) {
                        File file_preview = ResourceWrapper.getFile(false, new IdVersion().setId(mResource.id).setVersion(mResource.version), mResource.mime);
                        FileOutputStream out = new FileOutputStream(file_preview);
                        out.write(mResource.preview.getBody());
                        out.close();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if ("taldatra/comment".equals(mResource.mime)) {
                // Comment resources always carry their data column, even when writeData is false;
                // an unset full writes null.
                cv.put("data", (mResource.isSetFull() ? mResource.full.getBody() : null));
            }
            else if (writeData) {
                // Other mimes put data only when writeData is true; otherwise data is left out of
                // cv.
                cv.put("data", (mResource.isSetFull() ? mResource.full.getBody() : null));
            }


            // An update on the resources URI with the upsert parameter set, selected by id and
            // final version, so after a bump it names the new version's row.
            cpo = ContentProviderOperation.newUpdate(
                    MasterContract.Resources.CONTENT_URI
                            .buildUpon()
                            .appendQueryParameter("upsert", "true")
                            .build())
                    .withValues(cv)
                    .withSelection("id=? AND version=?", new String[]{String.valueOf(mResource.id), String.valueOf(mResource.version)});

            oplist.add(cpo.build());
        }




        //Save or update the resource map
        cv_map.put("target_id", target_id);
        // The map row is queued in every case, keyed by target and resource id and version; dirty
        // is present only if set above.
        cv_map.put("target_version", target_version);
        cv_map.put("resource_id", mResource.id);
        cv_map.put("resource_version", mResource.version);


        // Same upsert pattern for resource_map; the selection repeats the four key values put into
        // cv_map.
        cpo = ContentProviderOperation.newUpdate(
            MasterContract.ResourceMap.CONTENT_URI
                .buildUpon()
                .appendQueryParameter("upsert", "true")
                .build())
            .withValues(cv_map)
            .withSelection(
                "target_id=? AND " +
                "target_version=? AND " +
                "resource_id=? AND " +
                "resource_version=?",
                new String[] {
                    String.valueOf(target_id),
                    String.valueOf(target_version),
                    String.valueOf(mResource.id),
                    String.valueOf(mResource.version)
                });

        oplist.add(cpo.build());




        //Save the proxy resources (if there are any)
        if (mResource.isSetResources()) {
            // Children are queued after this resource's operations, with this id and final version
            // as their target.
            for (Resource r : mResource.resources) {
                final ResourceWrapper resourceWrapper = new ResourceWrapper(r);
                resourceWrapper.write(oplist, mResource.id, mResource.version, changeset_id, writeParams);
            }
        }

    }


    /*
    Get resource file path without reading the file from the filesystem
     */
    public static File getFile(boolean is_full_res, IdVersion idVersion, String mime) {
        // Builds the path from the mount root without reading the file: full files go to resources
        // and previews to resources_preview, named <id>.<version> plus .pdf for PDFs and .hb for
        // any other mime, null included. Example: a preview of id 7 version 2 with mime image/png
        // gives <root>/resources_preview/7.2.hb.
        String file_ext = ".hb";

        if ("application/pdf".equals(mime))
            file_ext = ".pdf";

        final String external_storage = Mounts.getRoot();
        final File shared_dir;

        if (is_full_res)
            shared_dir = new File(external_storage,"/resources/");
        else
            shared_dir = new File(external_storage,"/resources_preview/");

        // Creates the directory on every call, including calls made only to delete files.
        shared_dir.mkdirs();
        return new File(shared_dir, idVersion.id + "." + idVersion.version + file_ext);
    }


    /**
     * Loads one resource with its tags and mapped children, or returns null when no undeleted row
     * matches. An absent version takes the highest version for the id; a present one needs that
     * exact row. Bytes come from the data column, or for PDFs and images from the full file when
     * include_full is set. Sync adapter reads of saved (dirty 0) rows drop all bytes, and children
     * are read recursively with the same read type.
     */
    public final Resource read(long id, Optional<Long> version, boolean include_preview,
                               boolean include_full, ReadType readType) throws SQLException {
        // Reset first so an empty result returns null rather than an earlier resource.
        mResource = null;
        String[] projection = MasterContract.Resources.PROJECTION_ALL;
        Uri uri;
        String selection;
        String sortOrder = null;

        // An absent version asks the provider to group rows by id, keep groups that are not
        // deleted, and order by version descending, so the first row read is the newest.
        if (version == Optional.<Long>absent()) {
            uri = MasterContract.Resources.CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "id").
                    appendQueryParameter("having", "(deleted IS NULL OR deleted='0' )").build();
            selection = "id=" + id;
            sortOrder = "version DESC";
        }
        else {
            uri = MasterContract.Resources.CONTENT_URI;
            // An explicit version must match exactly and be undeleted; e.g. id 42 with version 3
            // selects only that row.
            selection = "id=" + id + " AND version=" + version.get() + " AND (deleted IS NULL OR deleted='0' )";
        }

        long dirty = 0;

        Cursor c = MyApplication.getInstance().getContentResolver().query(uri, projection, selection, null, sortOrder);


        try {
            // Only the first row is used; an empty or null cursor returns the null set above.
            if (c != null && c.moveToNext()) { //CASE: Same version exists
                //The closest match is the last one
                final byte[] bytes = c.getBlob(c.getColumnIndexOrThrow("data"));
                // A null blob leaves full null; otherwise full gets the bytes, their length and
                // the hash from Utils.computeMD5 that the compare methods use.
                final Data data = (bytes == null ? null : new Data()
                        .setBody(bytes)
                        .setSize(bytes.length)
                        .setBodyHash(Utils.computeMD5(bytes)));

                Resource resourceBase = new Resource()
                        .setId(c.getLong(c.getColumnIndexOrThrow("id")))
                        .setVersion(c.getLong(c.getColumnIndexOrThrow("version")))
                        .setChangeset_id(c.getLong(c.getColumnIndexOrThrow("changeset_id")))
                        .setOwner_id(c.getLong(c.getColumnIndexOrThrow("owner_id")))
                        .setDeleted(c.getLong(c.getColumnIndexOrThrow("deleted"))
                        );

                // Width, height and size are assigned directly, so their isSet flags are set by
                // hand to keep isSet checks true.
                resourceBase.mime = c.getString(c.getColumnIndexOrThrow("mime"));
                resourceBase.width_px = c.getInt(c.getColumnIndexOrThrow("width_px"));
                resourceBase.setWidth_pxIsSet(true);
                resourceBase.height_px = c.getInt(c.getColumnIndexOrThrow("height_px"));
                resourceBase.setHeight_pxIsSet(true);
                resourceBase.sizebytes = c.getLong(c.getColumnIndexOrThrow("sizebytes"));
                resourceBase.setSizebytesIsSet(true);
                resourceBase.full = data;
                // data_version names the file that holds the bytes, and it can be older than
                // version.
                mResource = resourceBase.setData_version(c.getLong(c.getColumnIndexOrThrow("data_version")));
                dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
            } else {
                return mResource;
            }
        } finally {
            if (c != null) c.close();
        }


        //If in SyncAdapter, we only load the data if the resource has been saved (i.e. dirty = 0)
        if (readType == ReadType.SYNC_ADAPTER && dirty == 0) {
            // Saved rows come back without bytes in sync adapter reads; unsaved rows keep theirs.
            mResource.preview = null;
            mResource.full = null;
        }
        else {
            if (!include_preview) {
                mResource.preview = null;
            }

            /*
                    Load resource:
                    Read data from filesystem instead of db
                 */
            if (include_full && ("application/pdf".equals(mResource.mime) || Utils.isImageMime(mResource.mime))) {
                // The file is looked up by data_version, not version, so after a tags-only write
                // (version 4, data_version 3) the bytes come from 42.3.hb or 42.3.pdf. A missing
                // or unreadable file is only printed and full keeps the column value.
                File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(mResource.id).setVersion(mResource.data_version), mResource.mime);
                try {
                    byte[] data_body = FileUtils.readFileToByteArray(file_full);
                    Data data = new Data().setBody(data_body).setSize(data_body.length).setBodyHash(Utils.computeMD5(data_body));
                    mResource.full = data;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // get tags
        TagWrapper tagWrapper = new TagWrapper();
        // Tags are read for this resource's own id and version.
        mResource.tags = tagWrapper.read(mResource.id, mResource.version);



        //Get all resources mapped to this resource (no need for expectVersion)
        Cursor c2 = MyApplication.getInstance().getContentResolver().query(MasterContract.ResourceMap.CONTENT_URI, null, "target_id=? AND target_version=?", new String[] { String.valueOf(mResource.id), String.valueOf(mResource.version)}, null);

        // Each map row that targets this id and version names a child, which is read at its exact
        // version; children that read returns null for, such as deleted ones, are skipped.
        try {
            if (c2 != null) {
                while (c2.moveToNext()) {
                    final long resource_id = c2.getLong(c2.getColumnIndexOrThrow("resource_id"));
                    final long resource_version = c2.getLong(c2.getColumnIndexOrThrow("resource_version"));

                    final ResourceWrapper resourceWrapper = new ResourceWrapper();
                    final Resource proxyResource = resourceWrapper.read(resource_id, Optional.of(resource_version), true, true, readType);
                    if (proxyResource != null) {
                        //Attach child resource
                        if (mResource.resources == null)
                            mResource.resources = new HashSet<Resource>();

                        // The children set is created on first use, so a resource with no readable
                        // children keeps resources null.
                        mResource.resources.add(proxyResource);
                    }
                }
            }
        } finally {
            if (c2 != null) c2.close();
        }


        return mResource;
    }




    /**
     * Removes, depth-first, the proxy tree under target_id and target_version directly on db: each
     * mapped child's own children are handled first, then a child with a negative id loses its map
     * row, its row at that version, its full and preview files and its tags. Children with id 0 or
     * above are kept but still searched, so negative-id descendants below them are removed too.
     */
    final void deleteProxies(SQLiteDatabase db, final long target_id, final long target_version) throws SQLException {
        //Delete the mapping from parent resource to proxy resource

        //Get all resources mapped to this resource (no need for expectVersion)
        Cursor c = MyApplication.getInstance().getContentResolver().query(MasterContract.ResourceMap.CONTENT_URI, null, "target_id=? AND target_version=?", new String[] { String.valueOf(target_id), String.valueOf(target_version)}, null);

        try {
            if (c != null) {
                while (c.moveToNext()) {
                    final long resource_id = c.getLong(c.getColumnIndexOrThrow("resource_id"));
                    final long resource_version = c.getLong(c.getColumnIndexOrThrow("resource_version"));

                    //First go through all child resources and delete them too
                    deleteProxies(db, resource_id, resource_version);

                    //Only delete proxies with id < 0
                    if (resource_id < 0) {
                        //Delete the mapping from parent resource to proxy resource
                        SQLiteStatement statement_delete_map = db.compileStatement("DELETE FROM resource_map WHERE resource_id=? AND resource_version=? AND target_id=? AND target_version=?");

                        statement_delete_map.bindLong(1, resource_id);
                        statement_delete_map.bindLong(2, resource_version);
                        statement_delete_map.bindLong(3, target_id);
                        statement_delete_map.bindLong(4, target_version);

                        statement_delete_map.executeUpdateDelete();


                        /*
                            DELETE RESOURCE
                         */
                        SQLiteStatement statement_delete = db.compileStatement("DELETE FROM resources WHERE id=? AND version=?");

                        statement_delete.bindLong(1, resource_id);
                        statement_delete.bindLong(2, resource_version);

                        statement_delete.executeUpdateDelete();

                        //Get path for full and preview resources
                        File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(resource_id).setVersion(resource_version), null);
                        // The mime is unknown here, so both the .hb and .pdf names are built for
                        // full and preview; File.delete returns false for a missing file, so
                        // absent paths are passed over without an error.
                        File file_full_pdf = ResourceWrapper.getFile(true, new IdVersion().setId(resource_id).setVersion(resource_version), "application/pdf");
                        //Let's delete files in the filesystem if they exist
                        file_full.delete();
                        file_full_pdf.delete();

                        //Get path for full and preview resources
                        File file_preview = ResourceWrapper.getFile(false, new IdVersion().setId(resource_id).setVersion(resource_version), null);
                        File file_preview_pdf = ResourceWrapper.getFile(false, new IdVersion().setId(resource_id).setVersion(resource_version), "application/pdf");
                        //Let's delete files in the filesystem if they exist
                        file_preview.delete();
                        file_preview_pdf.delete();


                        /*
                            DELETE TAGS
                         */
                        TagWrapper tagWrapper = new TagWrapper();
                        // Tags of the removed version go last, on the same db.
                        tagWrapper.delete(db, resource_id, resource_version);
                    }


                }

            }
        } finally {
            if (c != null) c.close();
        }


    }

    /**
     * Same traversal as the SQLite version, but database deletes are queued in oplist while file
     * deletes run at once, so the files are gone even if the batch is never applied. Children are
     * visited before their own operations are added, so a child's deletes come before its parent's
     * in the list.
     */
    public final void deleteProxies(ArrayList<ContentProviderOperation> oplist, final long target_id, final long target_version) throws SQLException {
        //Delete the mapping from parent resource to proxy resource
        ContentProviderOperation.Builder cpo;


        //Get all resources mapped to this resource (no need for expectVersion)
        Cursor c = MyApplication.getInstance().getContentResolver().query(MasterContract.ResourceMap.CONTENT_URI, null, "target_id=? AND target_version=?", new String[] { String.valueOf(target_id), String.valueOf(target_version)}, null);

        try {
            if (c != null) {
                while (c.moveToNext()) {
                    final long resource_id = c.getLong(c.getColumnIndexOrThrow("resource_id"));
                    final long resource_version = c.getLong(c.getColumnIndexOrThrow("resource_version"));

                    //First go through all child resources and delete them too
                    deleteProxies(oplist, resource_id, resource_version);

                    //Only delete proxies with id < 0
                    if (resource_id < 0) {
                        //Delete the mapping from parent resource to proxy resource
                        cpo = ContentProviderOperation.newDelete(MasterContract.ResourceMap.CONTENT_URI)
                                .withSelection(
                                        "target_id=? AND target_version=? AND " +
                                                "resource_id=? AND resource_version=? ",
                                        new String[]{
                                                String.valueOf(target_id),
                                                String.valueOf(target_version),
                                                String.valueOf(resource_id),
                                                String.valueOf(resource_version)
                                        });
                        oplist.add(cpo.build());



                        /*
                            DELETE RESOURCE
                         */
                        cpo = ContentProviderOperation.newDelete(MasterContract.Resources.CONTENT_URI)
                                .withSelection(
                                        "id=? AND version=?",
                                        new String[]{String.valueOf(resource_id), String.valueOf(resource_version)});
                        oplist.add(cpo.build());

                        //Get path for full and preview resources
                        File file_full = ResourceWrapper.getFile(true, new IdVersion().setId(resource_id).setVersion(resource_version), null);
                        File file_full_pdf = ResourceWrapper.getFile(true, new IdVersion().setId(resource_id).setVersion(resource_version), "application/pdf");
                        //Let's delete files in the filesystem if they exist
                        file_full.delete();
                        file_full_pdf.delete();

                        //Get path for full and preview resources
                        File file_preview = ResourceWrapper.getFile(false, new IdVersion().setId(resource_id).setVersion(resource_version), null);
                        File file_preview_pdf = ResourceWrapper.getFile(false, new IdVersion().setId(resource_id).setVersion(resource_version), "application/pdf");
                        //Let's delete files in the filesystem if they exist
                        file_preview.delete();
                        file_preview_pdf.delete();


                        /*
                            DELETE TAGS
                         */
                        TagWrapper tagWrapper = new TagWrapper();
                        // Tag deletes are queued after the map and resource deletes for this
                        // child.
                        tagWrapper.delete(oplist, resource_id, resource_version);
                    }


                }

            }
        } finally {
            if (c != null) c.close();
        }
    }

    //Compares contents of two resources
    //If they're the same, returns true; otherwise false
    public static boolean compareResources(Resource res1, Resource res2) {
        // Returns true only if every check passes, in order: id, version, owner, tags as unordered
        // lists, mime, width, height, size, preview, full, deleted and children.
        boolean same = false;

        if (res1 == null || res2 == null)
            return false;

        if (res1.id == res2.id && res1.version == res2.version && res1.owner_id == res2.owner_id
                && Utils.compareListsRegardlessOfOrder(res1.tags, res2.tags)) {
            boolean res1_present_mime = res1.isSetMime();
            boolean res2_present_mime = res2.isSetMime();
            // Mime matches when both are unset, or both are set and equal; one set and one unset
            // counts as a difference.
            if ( (!res1_present_mime && !res2_present_mime) ||
                 (res1_present_mime && res2_present_mime && res1.mime.equals(res2.mime)))
            {
                if (res1.width_px == res2.width_px &&
                        res1.height_px == res2.height_px &&
                        res1.sizebytes == res2.sizebytes)
                {
                    boolean res1_present_preview = res1.isSetPreview();
                    boolean res2_present_preview = res2.isSetPreview();
                    // Both previews set: size and hash must match. Otherwise it passes when only
                    // res1 has one, when neither has one, or when only res2 has one with a null
                    // body; e.g. res1 without a preview and res2 with a 10-byte preview body
                    // counts as different.
                    if (res1_present_preview && res2_present_preview
                            ? res1.preview.size == res2.preview.size &&
                                    Arrays.equals(res1.preview.getBodyHash(), res2.preview.getBodyHash())
                            : res1_present_preview || !res2_present_preview || res2.preview.getBody() == null) {
                        boolean res1_present_full = res1.isSetFull();
                        boolean res2_present_full = res2.isSetFull();
                        // Full uses the same rule as the preview, so in write, where res1 is the
                        // stored copy and res2 the incoming one, only incoming bytes the stored
                        // copy lacks count as a difference when one side is unset.
                        if (res1_present_full && res2_present_full
                                ? res1.full.size == res2.full.size &&
                                        Arrays.equals(res1.full.getBodyHash(), res2.full.getBodyHash())
                                : res1_present_full || !res2_present_full || res2.full.getBody() == null)
                        {
                            if (res1.deleted == res2.deleted) {
                                // Children are compared as unordered lists through Utils, after
                                // deleted has matched.
                                if (Utils.compareListsRegardlessOfOrder(res1.resources, res2.resources)) {
                                    same = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return same;
    }

    //Compares resource data only
    //If they're the same, returns true; otherwise false
    private static boolean compareResourceData(Resource res1, Resource res2) {
        // Applies only the preview and full checks of compareResources, ignoring ids, metadata,
        // tags and children; write uses it to decide whether bytes need rewriting when other
        // fields changed.
        boolean same = false;

        if (res1 == null || res2 == null)
            return false;

        {
            boolean res1_present_preview = res1.isSetPreview();
            boolean res2_present_preview = res2.isSetPreview();
            if (res1_present_preview && res2_present_preview
                    ? res1.preview.size == res2.preview.size &&
                    Arrays.equals(res1.preview.getBodyHash(), res2.preview.getBodyHash())
                    : res1_present_preview || !res2_present_preview || res2.preview.getBody() == null) {
                boolean res1_present_full = res1.isSetFull();
                boolean res2_present_full = res2.isSetFull();
                if (res1_present_full && res2_present_full
                        ? res1.full.size == res2.full.size &&
                        Arrays.equals(res1.full.getBodyHash(), res2.full.getBodyHash())
                        : res1_present_full || !res2_present_full || res2.full.getBody() == null)
                {
                    same = true;
                }
            }
        }

        return same;
    }

    /**
     * Returns true only when id, version, owner, tags, mime, width, height and size match and res2
     * supplies a body res1 lacks: either the same size and hash with a null body on res1's side,
     * or a part res1 does not have at all. Preview is checked first, so a preview that can be
     * backfilled returns true at once and a preview with a different size or hash returns false
     * without looking at full.
     */
    static boolean canBackfill(Resource res1, Resource res2) {
        boolean backfill = false;

        if (res1 == null || res2 == null)
            return false;

        if (res1.id == res2.id && res1.version == res2.version && res1.owner_id == res2.owner_id
                && Utils.compareListsRegardlessOfOrder(res1.tags, res2.tags)
                && res1.mime.equals(res2.mime)
                && res1.width_px == res2.width_px
                && res1.height_px == res2.height_px
                && res1.sizebytes == res2.sizebytes) {

            boolean res1_present_preview = res1.isSetPreview();
            boolean res2_present_preview = res2.isSetPreview();
            if (res1_present_preview && res2_present_preview) {
                // Example: both previews of size 500 with equal hashes, res1's body null and
                // res2's body present, returns true; equal hashes with both bodies present fall
                // through to the full check.
                if (res1.preview.size == res2.preview.size && Arrays.equals(res1.preview.getBodyHash(), res2.preview.getBodyHash())) {
                    if (res1.preview.getBody() == null && res2.preview.getBody() != null)
                        return true;
                } else {
                    return false;
                }
            }
            else if (!res1_present_preview && res2_present_preview) {
                if (res2.preview.getBody() != null)
                    return true;
            }

            boolean res1_present_full = res1.isSetFull();
            boolean res2_present_full = res2.isSetFull();
            if (res1_present_full && res2_present_full) {
                // Same rule for full: a size or hash mismatch returns false, and a matching full
                // with only res2's body present returns true.
                if (res1.full.size == res2.full.size && Arrays.equals(res1.full.getBodyHash(), res2.full.getBodyHash())) {
                    if (res1.full.getBody() == null && res2.full.getBody() != null)
                        return true;
                }
                else {
                    return false;
                }
            }
            else if (!res1_present_full && res2_present_full) {
                if (res2.full.getBody() != null)
                    return true;
            }

        }

        // Reaching the end means no part could be backfilled, so the result is false.
        return backfill;
    }

}
