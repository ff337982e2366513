/*
 * Saves one Point and its child rows (resources, tags, selector map, mileages), either straight
 * into a SQLiteDatabase or as ContentProviderOperations queued for a later batch, and reads a
 * stored version back through the content resolver. Each write first settles the id, version and
 * dirty flag. A point with no id, or id 0, gets a proxy id and version 1. A user write to an
 * existing point goes one past the highest stored version. A sync-adapter write clears dirty,
 * after re-saving any dirty local versions first. The held point is shared state: read sets it,
 * write and the deletes act on it, and updateProxy swaps it while replacing a proxy-id point with
 * the server's copy.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Response;

import java.util.ArrayList;
import java.util.Map;

public final class PointWrapper
{

    /**
     * The point that write saves, read fills and the deletes remove; while null, both writes
     * return null and both deletes do nothing.
     */
    private Point mPoint;

    public PointWrapper()
    {
    }
    /**
     * Keeps the caller's reference, so the id, version and changeset id that write assigns show up
     * on the caller's Point.
     */
    public PointWrapper( Point point )
    {
        this.mPoint = point;
    }

    /**
     * Returns null if mPoint is null.  Exception may also be SQLException.
     */
    public final Point write(
            SQLiteDatabase db, WriteParams writeParams
    ) throws SQLException
    {
        if ( mPoint == null )
        {
            return null;
        }

        // this is either new or is returning from server with a valid point.id
        long dirty = 0;
        long maxversion = 0;
        // Only a set, non-zero id counts as an existing point; anything else takes the new-point
        // branch below.
        if ( mPoint.isSetId() && mPoint.id != 0 )
        {   // existing point
            // SQLite fills the bare dirty column from the row holding the maximum version, so
            // dirty describes the newest stored version of this id.
            try ( Cursor c = db.rawQuery("SELECT dirty, MAX(version) maxversion FROM points WHERE id=?",
                                                  new String[]{String.valueOf(mPoint.id)}) )
            {
                if ( c != null )
                {
                    if ( c.moveToNext() )
                    {
                        dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                        maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
                    }
                }
            }

            // Sync-adapter writes carry server data, so the stored row is marked clean whichever
            // inner branch runs.
            if ( writeParams.mWriteType == WriteType.SYNC_ADAPTER )
            {
                if ( writeParams.mIsResultOfUpload == false )
                {
                    if ( dirty > 0 )
                    {   // we are not uploading this result, and we had local changes -> need to reupload newer versions
                        // Every local version from the incoming one up to the stored maximum is
                        // read back and saved again as a dirty USER write. For example, incoming
                        // version 3 with a stored maximum of 5 rereads versions 3, 4 and 5. This
                        // keeps local edits that the server copy would otherwise overwrite.
                        for ( long v = mPoint.version; v <= maxversion; ++v )
                        {
                            Point dirtypoint = new PointWrapper().read(mPoint.id, Optional.of(v), true, true,
                                                                       ReadType.USER);
                            if ( dirtypoint != null )
                            {
                                dirtypoint.setVersion(v + 1);
                                WriteParams.Builder builder = WriteParams.builder();
                                builder.writeType = WriteType.USER;
                                builder.forceWriteResources = true;
                                builder.isResultOfUpload = false;
                                WriteParams wp = builder.build();
                                new PointWrapper(dirtypoint).write(db, wp);
                            }
                        }
                    }
                }
                dirty = 0;
            }
            else
            {   // go one past the max version we know of locally
                // A user edit adds a new version row instead of overwriting the newest one; with
                // no stored rows, maxversion stays 0 and the version becomes 1.
                mPoint.setVersion(maxversion + 1);
                mPoint.setChangeset_id(-1);
                dirty = 1;
            }
        }
        else
        {   // new point
            // The owner comes from the "id" preference (-1 if absent), and the selected trail from
            // "SELECTED_TRAIL" (3 if absent) is added to the selector ids.
            long newproxyid = ProxyIDWrapper.getInstance().getNewProxyID();
            mPoint.setId(newproxyid);
            mPoint.setVersion(1);
            mPoint.setChangeset_id(-1);
            mPoint.setDeleted(0);
            mPoint.setOwner_id(SP.getDef().getLong("id", -1));
            mPoint.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3));
            dirty = 1;
        }

        // Child rows are keyed by the final id and version chosen above, so they must be written
        // after those are settled; the resource writer also gets the old maximum version, which is
        // 0 for a new point.
        new ResourceListWrapper(mPoint.resources).write(db, mPoint.id, mPoint.version, maxversion, mPoint.changeset_id,
                                                        writeParams);
        new TagWrapper(mPoint.tags).write(db, mPoint.id, mPoint.version, mPoint.changeset_id, writeParams);
        new SelectorMapWrapper(mPoint.selector_ids).write(db, mPoint.id, mPoint.version);
        new MileageWrapper(mPoint.mileages).write(db, mPoint.id, mPoint.version, mPoint.changeset_id);

        // Only user writes record a changeset, and its id is -1 here, because both user paths
        // above set the point's changeset id to -1.
        if ( writeParams.mWriteType == WriteType.USER )
        {
            Changeset changeset =
                    (new Changeset()).setId(mPoint.changeset_id).setUser_id(SP.getDef().getLong("id", -1))
                                     .setCreatetime().setClosetime().setCommittime()
                                     .setMinlate6().setMaxlate6().setMinlone6()
                                     .setMaxlone6().setNumchanges();
            new ChangesetWrapper(changeset).write(db, writeParams);
        }

        // Any existing row that breaks a unique constraint of the table is replaced by this insert
        // rather than failing it.
        String statement_str =
                "INSERT OR REPLACE INTO points (id, version, changeset_id, owner_id, name, description, late6, lone6, eleme2, deleted, dirty)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement_upsert = db.compileStatement(statement_str);
        statement_upsert.bindLong(1, mPoint.id);
        statement_upsert.bindLong(2, mPoint.version);
        statement_upsert.bindLong(3, mPoint.changeset_id);
        statement_upsert.bindLong(4, mPoint.owner_id);
        // bindString rejects null, so missing text is bound with bindNull instead.
        if ( mPoint.name != null )
        {
            statement_upsert.bindString(5, mPoint.name);
        }
        else
        {
            statement_upsert.bindNull(5);
        }
        if ( mPoint.description != null )
        {
            statement_upsert.bindString(6, mPoint.description);
        }
        else
        {
            statement_upsert.bindNull(6);
        }
        statement_upsert.bindLong(7, mPoint.late6);
        statement_upsert.bindLong(8, mPoint.lone6);
        statement_upsert.bindLong(9, mPoint.eleme2);
        statement_upsert.bindLong(10, mPoint.deleted);
        statement_upsert.bindLong(11, dirty);
        statement_upsert.executeInsert();
        return mPoint;
    }
    /**
     * NOT TRANSACTION SAFE.  Returns null if mPoint is null.  Exception may also be SQLException.
     * <p/>
     * Presumes that the oplist will be batch applied sometime after this function returns.
     */
    public final Point write( ArrayList<ContentProviderOperation> oplist,
                              WriteParams writeParams
    ) throws IllegalArgumentException, SQLException, RemoteException, OperationApplicationException
    {
        // Follows the same steps as the database write, but queues every change in oplist, with
        // the point row added last. Nothing here is applied except the re-saved dirty versions.
        if ( mPoint == null )
        {
            return null;
        }

        // this is either new or is returning from server with a valid point.id
        long dirty = 0;
        long maxversion = 0;
        ContentValues cv = new ContentValues();
        if ( mPoint.isSetId() && mPoint.id != 0 )
        {   // existing point
            // Same newest-version lookup as the direct write, but done through the content
            // provider.
            try ( Cursor c = MyApplication.getInstance().getContentResolver()
                                          .query(MasterContract.Points.CONTENT_URI, new String[]{
                                                         "dirty",
                                                         "MAX(version) maxversion"
                                                 }, "id=?", new String[]{String.valueOf(mPoint.id)}, null) )
            {
                if ( c != null )
                {
                    if ( c.moveToNext() )
                    {
                        dirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                        maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
                    }
                }
            }

            if ( writeParams.mWriteType == WriteType.SYNC_ADAPTER )
            {
                if ( writeParams.mIsResultOfUpload == false )
                {
                    if ( dirty > 0 )
                    {   // we are not uploading this result, and we had local changes -> need to reupload newer versions
                        for ( long v = mPoint.version; v <= maxversion; ++v )
                        {
                            Point dirtypoint = new PointWrapper().read(mPoint.id, Optional.of(v), true, true,
                                                                       ReadType.USER);
                            if ( dirtypoint != null )
                            {
                                dirtypoint.setVersion(v + 1);
                                WriteParams.Builder builder = WriteParams.builder();
                                builder.writeType = WriteType.USER;
                                builder.forceWriteResources = true;
                                builder.isResultOfUpload = false;
                                WriteParams wp = builder.build();
                                new PointWrapper(dirtypoint).write(oplist, wp);
                            }
                        }
                        // apply changes to db on this thread.
                        Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
                    }
                }
                // Here the dirty flag goes into the values sent to the provider instead of a bound
                // local.
                cv.put("dirty", 0);
            }
            else
            {   // go one past the max version we know of locally
                mPoint.setVersion(maxversion + 1);
                mPoint.setChangeset_id(-1);
                cv.put("dirty", 1);
            }
        }
        else
        {   // new point
            long newproxyid = ProxyIDWrapper.getInstance().getNewProxyID();
            mPoint.setId(newproxyid);
            mPoint.setVersion(1);
            mPoint.setChangeset_id(-1);
            mPoint.setDeleted(0);
            mPoint.setOwner_id(SP.getDef().getLong("id", -1));
            mPoint.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3));
            cv.put("dirty", 1);
        }

        new ResourceListWrapper(mPoint.resources).write(oplist, mPoint.id, mPoint.version, maxversion, mPoint.changeset_id,
                                                        writeParams);
        new TagWrapper(mPoint.tags).write(oplist, mPoint.id, mPoint.version, mPoint.changeset_id, writeParams);
        new SelectorMapWrapper(mPoint.selector_ids).write(oplist, mPoint.id, mPoint.version);
        new MileageWrapper(mPoint.mileages).write(oplist, mPoint.id, mPoint.version, mPoint.changeset_id);

        if ( writeParams.mWriteType == WriteType.USER )
        {
            Changeset changeset =
                    (new Changeset()).setId(mPoint.changeset_id).setUser_id(SP.getDef().getLong("id", -1))
                                     .setCreatetime().setClosetime().setCommittime()
                                     .setMinlate6().setMaxlate6().setMinlone6()
                                     .setMaxlone6().setNumchanges();
            new ChangesetWrapper(changeset).write(oplist, writeParams);
        }

        // Fields the Point has not set are sent as null rather than as their default values.
        cv.put("id", mPoint.isSetId() ? mPoint.id : null);
        cv.put("version", mPoint.isSetVersion() ? mPoint.version : null);
        cv.put("changeset_id", mPoint.isSetChangeset_id() ? mPoint.changeset_id : null);
        cv.put("owner_id", mPoint.isSetOwner_id() ? mPoint.owner_id : null);
        cv.put("name", mPoint.isSetName() ? mPoint.name : null);
        cv.put("description", mPoint.isSetDescription() ? mPoint.description : null);
        cv.put("late6", mPoint.isSetLate6() ? mPoint.late6 : null);
        cv.put("lone6", mPoint.isSetLone6() ? mPoint.lone6 : null);
        cv.put("eleme2", mPoint.isSetEleme2() ? mPoint.eleme2 : null);
        cv.put("deleted", mPoint.isSetDeleted() ? mPoint.deleted : null);

        // The update is addressed to the point's id URI, carries an "upsert" query parameter for
        // the provider, and is limited to the row with this id and version.
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(MasterContract.Points.CONTENT_URI.buildUpon()
                                                                          .appendQueryParameter("upsert",
                                                                                                "true").build(),
                                                 mPoint.id)).withValues(cv).withSelection("id=? AND version=?", new String[]{
                String.valueOf(mPoint.id),
                String.valueOf(mPoint.version)
        });
        // Added after the child operations, so a batch applied in order writes the children before
        // the point row, as the direct write does.
        oplist.add(cpo.build());
        return mPoint;
    }

    /**
     * NOT TRANSACTION SAFE.  Expects the thread's to maintain transaction and exception safety.
     *
     * @param id                       id of the point to read.
     * @param version                  absent reads the newest version.
     * @param withPreviewResourcesData
     * @param withFullResourcesData
     * @param readType
     */
    public final Point read( long id, Optional<Long> version,
                             boolean withPreviewResourcesData, boolean withFullResourcesData,
                             ReadType readType
    )
            throws SQLException
    {
        // Cleared first, so a missing row or an early failure returns null rather than a point
        // read earlier.
        mPoint = null;
        String selection = null;
        String order = null;
        if ( !version.isPresent() )
        {   // get latest (absolute max version for this point.id)
            // Without a version, every row of the id is sorted newest first and only the first row
            // is read, which gives the latest version.
            selection = "id='" + id + "'";
            order = "version DESC";
        }
        else
        {
            selection =
                    "id='" + id + "' AND version='" + String.valueOf(version.get()) + "'";
        }

        try ( Cursor c = MyApplication.getInstance().getContentResolver()
                                      .query(MasterContract.Points.CONTENT_URI, null, selection, null, order) )
        {
            // No matching row, or no cursor, returns null.
            if ( c == null || c.getCount() == 0 )
            {   // worst case -> no point to read
                return mPoint;
            }
            if ( c.moveToNext() )
            {
                Point point = new Point();
                point.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                point.setVersion(c.getLong(c.getColumnIndexOrThrow("version")));
                point.setChangeset_id(c.getLong(c.getColumnIndexOrThrow("changeset_id")));
                point.setOwner_id(c.getLong(c.getColumnIndexOrThrow("owner_id")));
                point.name = c.getString(c.getColumnIndexOrThrow("name"));
                point.description = c.getString(c.getColumnIndexOrThrow("description"));
                point.setLate6(c.getInt(c.getColumnIndexOrThrow("late6")));
                point.setLone6(c.getInt(c.getColumnIndexOrThrow("lone6")));
                point.eleme2 = c.getInt(c.getColumnIndexOrThrow("eleme2"));
                point.setEleme2IsSet();
                // setDeleted returns the same point, so this assignment publishes the fully filled
                // row.
                mPoint = point.setDeleted(c.getLong(c.getColumnIndexOrThrow("deleted")));

                // Children are read for exactly the id and version just loaded; the two resource
                // flags and the read type are passed through unchanged.
                mPoint.resources =
                        new ResourceListWrapper().read(mPoint.id, mPoint.version, withPreviewResourcesData, withFullResourcesData,
                                                       readType);
                mPoint.tags = new TagWrapper().read(mPoint.id, mPoint.version);
                mPoint.selector_ids = new SelectorMapWrapper().read(mPoint.id, mPoint.version);
                mPoint.mileages = new MileageWrapper().read(mPoint.id, mPoint.version);
            }
        }
        catch ( Exception e )
        {
            // whatever was read before the failure is returned
        }
        // Errors are swallowed. A failure before setDeleted returns null, and a failure in a child
        // read returns the point with only the children read so far.
        return mPoint;
    }

    /**
     * NOT WRITE SAFE.  Expects the thread's to maintain transaction and exception safety.
     */
    public final void deletePoint( SQLiteDatabase db ) throws SQLException
    {
        // Removes the held point's exact id and version, with its children, directly in the
        // database.
        delete(db);
    }

    /**
     * NOT WRITE SAFE.  Expects the thread's to maintain transaction and exception safety.
     * <p/>
     * WARNING: Does NOT write changes to db.
     */
    public final void deletePoint( ArrayList<ContentProviderOperation> oplist
    ) throws IllegalArgumentException, SQLException
    {
        // Queues deletion of the children and then the point row for the held id and version;
        // other versions of the id are left alone.
        if ( mPoint != null )
        {
            new ResourceListWrapper().deleteMap(oplist, mPoint.id, mPoint.version);
            new TagWrapper().delete(oplist, mPoint.id, mPoint.version);
            new SelectorMapWrapper().delete(oplist, mPoint.id, mPoint.version);
            new MileageWrapper().delete(oplist, mPoint.id, mPoint.version);
            ContentProviderOperation.Builder cpo =
                    ContentProviderOperation.newDelete(MasterContract.Points.CONTENT_URI)
                                            .withSelection("id=? AND version=?",
                                                           new String[]{
                                                                   String.valueOf(mPoint.id),
                                                                   String.valueOf(mPoint.version)
                                                           });
            oplist.add(cpo.build());
        }
    }

    /**
     * Neither pointResponse nor pointResponse.point can be NULL.  Exception may also be SQLException.
     *
     * @param proxyPoint     for example, this is the point originally submitted to the server with a bogus id
     * @param pointResponse  PointResponse returned from the server with the proxy id now updated to the new valid id provided by the server.
     */
    public final void updateProxy( SQLiteDatabase db, final Point proxyPoint,
                                   final Response pointResponse
    ) throws SQLException
    {
        // Before anything is deleted, proxy ids in the server's resources are matched against the
        // submitted ones using proxyidmap.
        if ( proxyPoint != null && pointResponse != null )
        {
            ResourceListWrapper.updateResponseResourcesWithProxy(
                    proxyPoint.resources,
                    pointResponse.point.resources,
                    pointResponse.proxyidmap);
        }

        // The proxy-id row and its children are removed first, then the server copy is saved as an
        // upload result. That saves it clean and skips the dirty re-save loop.
        mPoint = proxyPoint;
        delete(db);
        mPoint = pointResponse.point;
        WriteParams.Builder builder = WriteParams.builder();
        builder.writeType = WriteType.SYNC_ADAPTER;
        builder.forceWriteResources = true;
        builder.isResultOfUpload = true;
        WriteParams wp = builder.build();
        write(db, wp);

        // update votes pointing to this point
        for ( Map.Entry<Long, Long> e : pointResponse.proxyidmap.entrySet() )
        {
            long proxy = e.getKey();
            long real = e.getValue();
            String statement_update_votes =
                    "UPDATE votes SET target_id=? WHERE user_id=? AND target_id=?";
            SQLiteStatement statement = db.compileStatement(statement_update_votes);
            statement.bindLong(1, real);
            statement.bindLong(2, SP.getDef().getLong("id", -1));
            statement.bindLong(3, proxy);
            statement.executeUpdateDelete();
        }
    }

    /**
     * Children go first, then the single points row for this id and version; other versions stay
     * stored.
     */
    private void delete( SQLiteDatabase db ) throws SQLException
    {
        if ( mPoint != null )
        {
            new ResourceWrapper().deleteProxies(db, mPoint.id, mPoint.version);
            new TagWrapper().delete(db, mPoint.id, mPoint.version);
            new SelectorMapWrapper().delete(db, mPoint.id, mPoint.version);
            new MileageWrapper().delete(db, mPoint.id, mPoint.version);
            String statement_str = "DELETE FROM points WHERE id=? AND version=?";
            SQLiteStatement statement_delete = db.compileStatement(statement_str);
            statement_delete.bindLong(1, mPoint.id);
            statement_delete.bindLong(2, mPoint.version);
            statement_delete.executeUpdateDelete();
        }
    }
}
