package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.PathPoint;
import com.taldatra.hamp.type.Response;
import com.taldatra.hamp.type.Track;

import java.util.ArrayList;

/**
 * Moves a Track between its object form and the local tables, either directly through an
 * SQLiteDatabase or as queued content provider operations. Each write stores the track together
 * with its resources, path, tags and selector ids under the track's id and version.
 */
public final class TrackWrapper {
	public Track mTrack;

    /**
     * Use this constructor for creating a local TrackWrapper from the calling side.  You should call
     * TrackWrapper.write() after creating an instance.
     */
    public TrackWrapper(Track track) {
    	mTrack = track;
    }

    /**
     * Use this constructor for reading a local TrackWrapper from the calling side.
     * You should call TrackWrapper.read() after creating an instance.
     */
    public TrackWrapper() {
    }

    /**
     * Use this method for writing a local track to the local database.
     *
     * Unless called from the sync adapter, the track is not written if none of the following fields differ
     * from the stored track:
     * - name
     * - description
     * - nelate6
     * - nelone6
     * - swlate6
     * - swlone6
     * - resources list (not comparison of preview and full data, just object only)
     * - track path (comparison of the actual points in the path, not just the object)
     * - tags
     * - deleted
     *
     * Returns null if there is no track to write.
     */
    public final Track write(SQLiteDatabase db, WriteParams wp) throws SQLException {
    	if (mTrack == null) return null;
        final boolean isDirty;
        // Stays 0 for new tracks and for sync adapter writes, and is handed to ResourceListWrapper
        // as the highest stored version.
        long db_max_version_track = 0;
        if (wp.mWriteType != WriteType.SYNC_ADAPTER) {
            if (mTrack.isSetPath() && mTrack.getPath().isSetPathpoints()) {
                // The stored track is read with all crumbs only when this track carries path
                // points, so compareTracks can compare point by point. An unchanged track returns
                // here without touching the database. With no stored row the read gives null,
                // compareTracks returns false and the write goes ahead.
                Track prev_track = new TrackWrapper().read(mTrack.getId(), Optional.<Long>absent(), true, true, true, ReadType.USER);
                if (TrackWrapper.compareTracks(mTrack, prev_track)) {
                    return mTrack;
                }
            } else {
                Track prev_track = new TrackWrapper().read(mTrack.getId(), Optional.<Long>absent(), true, true, false, ReadType.USER);
                if (TrackWrapper.compareTracks(mTrack, prev_track)) {
                    return mTrack;
                }
            }
        }
        // An unset id or id 0 marks a new track.
        if (!mTrack.isSetId() || mTrack.getId() == 0) {
        	long id = ProxyIDWrapper.getInstance().getNewProxyID();
            // This is a new track: it gets a proxy ID, version 1 and changeset_id -1.
            mTrack.setId(id);
            mTrack.setVersion(1);
            mTrack.setChangeset_id(-1l);
            mTrack.setDeleted(0l);
            mTrack.setOwner_id(SP.getDef().getLong("id", -1l));
            mTrack.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3));
            isDirty = true;
        } else {
            // This is an edit of an existing track.  The version is not incremented for updates
            // from the sync adapter.
            if (wp.mWriteType != WriteType.SYNC_ADAPTER) {
                // Only a clean stored row (dirty 0) gets its version bumped, so repeated local
                // edits before the next sync reuse one pending version. Example: stored version 4
                // with dirty 0 is written as version 5 with changeset -1; a second edit then reads
                // dirty 1 and stays at 5. With no stored row both values stay 0, which also counts
                // as clean.
                Cursor cursor = MyApplication.getInstance().getContentResolver().query(MasterContract.Tracks.CONTENT_URI, new String[]{"dirty", "MAX(version) maxversion"}, "id=?", new String[]{String.valueOf(mTrack.getId())}, null);
                long db_dirty_val_track = 0;
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            db_dirty_val_track = cursor.getLong(cursor.getColumnIndexOrThrow("dirty"));
                            db_max_version_track = cursor.getLong(cursor.getColumnIndexOrThrow("maxversion"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                isDirty = true;
                if (db_dirty_val_track == 0) {
                    mTrack.setVersion(mTrack.getVersion() + 1);
                    mTrack.setChangeset_id(-1l);
                }
            } else {
                // Sync adapter writes keep the version from the incoming track and store the row
                // with dirty 0.
                isDirty = false;
            }
        }
        // Write resources to local db.
        new ResourceListWrapper(mTrack.getResources()).write(db, mTrack.getId(), mTrack.getVersion(), db_max_version_track, mTrack.getChangeset_id(), wp);

        // Write path to local db.
        PathWrapper pwpath = new PathWrapper(mTrack.getPath());
        if (pwpath.mPath != null) {
            // The paths and paths_map rows are always stored with dirty 0, whatever isDirty is for
            // the track.
            SQLiteStatement paths_insert = db.compileStatement("INSERT INTO paths (id, version, changeset_id, owner_id, deleted, dirty) VALUES (?, ?, ?, ?, ?, ?)");
            paths_insert.bindLong(1, pwpath.mPath.getId());
            paths_insert.bindLong(2, pwpath.mPath.getVersion());
            paths_insert.bindLong(3, pwpath.mPath.getChangeset_id());
            paths_insert.bindLong(4, pwpath.mPath.getOwner_id());
            paths_insert.bindLong(5, pwpath.mPath.getDeleted());
            paths_insert.bindLong(6, 0);
            paths_insert.executeInsert();
            SQLiteStatement paths_map_insert = db.compileStatement("INSERT INTO paths_map (track_id, track_version, path_id, path_version, dirty) VALUES (?, ?, ?, ?, ?)");
            paths_map_insert.bindLong(1, mTrack.getId());
            paths_map_insert.bindLong(2, mTrack.getVersion());
            paths_map_insert.bindLong(3, pwpath.mPath.getId());
            paths_map_insert.bindLong(4, pwpath.mPath.getVersion());
            paths_map_insert.bindLong(5, 0);
            paths_map_insert.executeInsert();
            if (pwpath.mPath.isSetPathpoints()) {
                MyLatLngBounds.Builder bounds_builder = new MyLatLngBounds.Builder();
                // Mappings for this path version are cleared before reinserting, so a rewrite
                // replaces the point sequence instead of appending to it. The path_points rows
                // themselves are not deleted here.
                SQLiteStatement points_map_delete = db.compileStatement("DELETE FROM path_points_map WHERE path_id=? AND path_version=?");
                points_map_delete.bindLong(1, pwpath.mPath.getId());
                points_map_delete.bindLong(2, pwpath.mPath.getVersion());
                points_map_delete.executeUpdateDelete();
                if (pwpath.mPath.getPathpointsSize() > 0) {
                    SQLiteStatement points_insert = db.compileStatement("INSERT INTO path_points (id, version, late6, lone6, eleme2, mainlinemileagee5, zlfo) VALUES (?, ?, ?, ?, ?, ?, ?)");
                    SQLiteStatement points_map_insert = db.compileStatement("INSERT INTO path_points_map (path_id, path_version, pp_id, pp_version, sequence_id) VALUES (?, ?, ?, ?, ?)");
                    // sequence_id counts from 1 and follows list order, so the third point gets 3.
                    long sequence = 0;
                    for (PathPoint point : pwpath.mPath.getPathpoints()) {
                        sequence += 1;
                        bounds_builder.include(point.getLate6(), point.getLone6());
                        points_insert.bindLong(1, point.getId());
                        points_insert.bindLong(2, point.getVersion());
                        points_insert.bindLong(3, point.getLate6());
                        points_insert.bindLong(4, point.getLone6());
                        points_insert.bindLong(5, point.getEleme2());
                        points_insert.bindLong(6, point.getMainlinemileagee5());
                        points_insert.bindLong(7, point.getZlfo());
                        points_insert.executeInsert();
                        points_map_insert.bindLong(1, pwpath.mPath.getId());
                        points_map_insert.bindLong(2, pwpath.mPath.getVersion());
                        points_map_insert.bindLong(3, point.getId());
                        points_map_insert.bindLong(4, point.getVersion());
                        points_map_insert.bindLong(5, sequence);
                        points_map_insert.executeInsert();
                    }
                }
                MyLatLngBounds bounds = bounds_builder.build();
                pwpath.mSwlate6 = bounds.southwestlate6;
                pwpath.mSwlone6 = bounds.southwestlone6;
                pwpath.mNelate6 = bounds.northeastlate6;
                pwpath.mNelone6 = bounds.northeastlone6;
            }
        }

        // Update the swlate6, swlone6, nelate6, nelone6 fields in the Track.
        if (mTrack.isSetPath() && mTrack.getPath().isSetPathpoints()) {
            mTrack.setSwlate6(pwpath.mSwlate6);
            mTrack.setSwlone6(pwpath.mSwlone6);
            mTrack.setNelate6(pwpath.mNelate6);
            mTrack.setNelone6(pwpath.mNelone6);
        }

        // Write tags to local db.
        new TagWrapper(mTrack.getTags()).write(db, mTrack.getId(), mTrack.getVersion(), mTrack.getChangeset_id(), wp);

        // Write selector_ids to local db.
        new SelectorMapWrapper(mTrack.getSelector_ids()).write(db, mTrack.getId(), mTrack.getVersion());

        // Update the changeset table
        if (wp.mWriteType == WriteType.USER) {
            // Only user writes record a changeset. Its id is the track's changeset_id, which is -1
            // for new tracks and for tracks that were clean before this edit.
            Changeset upd_changeset = new Changeset().setId(mTrack.getChangeset_id()).setUser_id(SP.getDef().getLong("id", -1l)).setCreatetime().setClosetime().setCommittime().setMinlate6().setMaxlate6().setMinlone6().setMaxlone6().setNumchanges();
            new ChangesetWrapper(upd_changeset).write(db, wp);
        }

        // Finally, write the track to the Tracks table.  Note we do this after updating
        // the Track object with the bounds calculated from the path points above.
        SQLiteStatement tracks_upsert = db.compileStatement("INSERT OR REPLACE INTO tracks (id, version, changeset_id, owner_id, name, description, swlate6, swlone6, nelate6, nelone6, deleted, dirty) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        tracks_upsert.bindLong(1, mTrack.getId());
        tracks_upsert.bindLong(2, mTrack.getVersion());
        tracks_upsert.bindLong(3, mTrack.getChangeset_id());
        tracks_upsert.bindLong(4, mTrack.getOwner_id());
        // Name and description are stored as NULL when absent. The bounds and deleted fall back to
        // 0.
        if (mTrack.getName() != null) tracks_upsert.bindString(5, mTrack.getName()); else tracks_upsert.bindNull(5);
        if (mTrack.getDescription() != null) tracks_upsert.bindString(6, mTrack.getDescription()); else tracks_upsert.bindNull(6);
        tracks_upsert.bindLong(7, (mTrack.isSetSwlate6() ? mTrack.getSwlate6() : 0));
        tracks_upsert.bindLong(8, (mTrack.isSetSwlone6() ? mTrack.getSwlone6() : 0));
        tracks_upsert.bindLong(9, (mTrack.isSetNelate6() ? mTrack.getNelate6() : 0));
        tracks_upsert.bindLong(10, (mTrack.isSetNelone6() ? mTrack.getNelone6() : 0));
        tracks_upsert.bindLong(11, (mTrack.isSetDeleted() ? mTrack.getDeleted() : 0));
        // 1 for new tracks and local edits, 0 for sync adapter writes.
        tracks_upsert.bindLong(12, (isDirty ? 1 : 0));
        tracks_upsert.executeInsert();

        return mTrack;
    }

    /**
     * Use this method to write tracks to the system content provider via batch mode.
     *
     * Unless called from the sync adapter, the track is not written if none of the following fields differ
     * from the stored track:
     * - name
     * - description
     * - nelate6
     * - nelone6
     * - swlate6
     * - swlone6
     * - resources list (not comparison of preview and full data, just object only)
     * - track path (comparison of the actual points in the path, not just the object)
     * - tags
     * - deleted
     *
     * Returns null if there is no track to write.
     */
    public final Track write(ArrayList<ContentProviderOperation> oplist, WriteParams wp) throws IllegalArgumentException, SQLException {
    	if (mTrack == null) return null;
        // Nothing below writes at once: operations are queued on oplist and take effect only when
        // the caller applies the batch. The comparison read here goes to the provider now, so it
        // cannot see operations still queued.
        if (wp.mWriteType != WriteType.SYNC_ADAPTER) {
            if (mTrack.isSetPath() && mTrack.getPath().isSetPathpoints()) {
                Track prev_track = new TrackWrapper().read(mTrack.getId(), Optional.<Long>absent(), true, true, true, ReadType.USER);
                if (TrackWrapper.compareTracks(mTrack, prev_track)) {
                    return mTrack;
                }
            } else {
                Track prev_track = new TrackWrapper().read(mTrack.getId(), Optional.<Long>absent(), true, true, false, ReadType.USER);
                if (TrackWrapper.compareTracks(mTrack, prev_track)) {
                    return mTrack;
                }
            }
        }
        long db_max_version_track = 0;
        ContentValues cv = new ContentValues();
        if (!mTrack.isSetId() || mTrack.getId() == 0) {
        	long id = ProxyIDWrapper.getInstance().getNewProxyID();
            // This is a new track: it gets a proxy ID, version 1 and changeset_id -1.
            mTrack.setId(id);
            mTrack.setVersion(1);
            mTrack.setChangeset_id(-1l);
            mTrack.setDeleted(0l);
            mTrack.setOwner_id(SP.getDef().getLong("id", -1l));
            // Only this overload stamps the path of a new track with changeset -1 and the track's
            // owner.
            if (mTrack.isSetPath()) {
	            mTrack.getPath().setChangeset_id(-1l);
	            mTrack.getPath().setOwner_id(mTrack.getOwner_id());
            }
            mTrack.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3));
            cv.put("dirty", 1);
        } else {
            // This is an edit of an existing track.  The version is not incremented for updates
            // from the sync adapter.
        	long db_dirty_val_track = 0;
        	// Unlike the SQLiteDatabase overload, this query also runs for sync adapter writes, so
        	// db_max_version_track is filled for them as well.
        	Cursor cursor = MyApplication.getInstance().getContentResolver().query(MasterContract.Tracks.CONTENT_URI, new String[]{"dirty", "MAX(version) maxversion"}, "id=?", new String[]{String.valueOf(mTrack.getId())}, null);
        	if (cursor != null) {
        		try {
        			if(cursor.moveToNext()) {
        				db_dirty_val_track = cursor.getLong(cursor.getColumnIndexOrThrow("dirty"));
        				db_max_version_track = cursor.getLong(cursor.getColumnIndexOrThrow("maxversion"));
        			}
        		} finally {
        			cursor.close();
        		}
        	}
        	// Sync adapter edits put no "dirty" value into cv, so the update leaves that column
        	// out.
        	if (wp.mWriteType != WriteType.SYNC_ADAPTER) {
	        	if (db_dirty_val_track == 0) {
	        		mTrack.setVersion(mTrack.getVersion() + 1);
	        		mTrack.setChangeset_id(-1l);
				} 
	        	cv.put("dirty", 1);
        	}
        }

        // Write resources to local db.
        new ResourceListWrapper(mTrack.getResources()).write(oplist, mTrack.getId(), mTrack.getVersion(), db_max_version_track, mTrack.getChangeset_id(), wp);

        // Write path to local db.
        PathWrapper pwpath = new PathWrapper(mTrack.getPath());
        pwpath.write(oplist, mTrack.getId(), mTrack.getVersion());

        // Update the swlate6, swlone6, nelate6, nelone6 fields in the Track.
        if (mTrack.isSetPath() && mTrack.getPath().isSetPathpoints()) {
            mTrack.setSwlate6(pwpath.mSwlate6);
            mTrack.setSwlone6(pwpath.mSwlone6);
            mTrack.setNelate6(pwpath.mNelate6);
            mTrack.setNelone6(pwpath.mNelone6);
        }

        // Write tags to local db.
        new TagWrapper(mTrack.getTags()).write(oplist, mTrack.getId(), mTrack.getVersion(), mTrack.getChangeset_id(), wp);

        // Write selector_ids to local db.
        new SelectorMapWrapper(mTrack.getSelector_ids()).write(oplist, mTrack.getId(), mTrack.getVersion());

        // Update the changeset table
        if (wp.mWriteType == WriteType.USER) {
            Changeset upd_changeset = new Changeset().setId(mTrack.getChangeset_id()).setUser_id(SP.getDef().getLong("id", -1l)).setCreatetime().setClosetime().setCommittime().setMinlate6().setMaxlate6().setMinlone6().setMaxlone6().setNumchanges();
            new ChangesetWrapper(upd_changeset).write(oplist, wp);
        }

        // Finally, write the track to the Tracks table.
        cv.put("id", (mTrack.isSetId() ? mTrack.getId() : null));
        cv.put("version", (mTrack.isSetVersion() ? mTrack.getVersion() : null));
        cv.put("changeset_id", (mTrack.isSetChangeset_id() ? mTrack.getChangeset_id() : null));
        cv.put("owner_id", (mTrack.isSetOwner_id() ? mTrack.getOwner_id() : null));
        cv.put("name", (mTrack.isSetName() ? mTrack.getName() : null));
        cv.put("description", (mTrack.isSetDescription() ? mTrack.getDescription() : null));
        cv.put("swlate6", (mTrack.isSetSwlate6() ? mTrack.getSwlate6() : 0));
        cv.put("swlone6", (mTrack.isSetSwlone6() ? mTrack.getSwlone6() : 0));
        cv.put("nelate6", (mTrack.isSetNelate6() ? mTrack.getNelate6() : 0));
        cv.put("nelone6", (mTrack.isSetNelone6() ? mTrack.getNelone6() : 0));
        // Unlike the SQLiteDatabase overload, an unset deleted flag is sent as null rather than 0.
        cv.put("deleted", (mTrack.isSetDeleted() ? mTrack.getDeleted() : null));
        // The row is matched on id and version, and the "upsert" query parameter is passed to the
        // provider with it.
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(MasterContract.Tracks.CONTENT_URI.buildUpon().appendQueryParameter("upsert", "true").build()).withValues(cv).withSelection("id=? AND version=?", new String[]{String.valueOf(mTrack.getId()), String.valueOf(mTrack.getVersion())});
        oplist.add(cpo.build());

        return mTrack;
    }

    /**
     * Returns the specified Track from the local db.  If the version parameter is absent, then the "latest" version of
     * this Track is returned.  This is identified by ordering by version descending.
     *
     * @param withAllCrumbs     if true, all crumbs are returned with the Track object.
     */
    public final Track read(final long id, Optional<Long> version, boolean withPreviewResourcesData, boolean withFullResourcesData, boolean withAllCrumbs, ReadType readType) throws SQLException {
    	// Cleared first so that null is returned when the query yields no cursor or finds no row.
    	mTrack = null;
        String where;    
        String orderby = null;
        // With no version given, rows are ordered by version descending and only the first row,
        // the highest version, is used.
        if (!version.isPresent()) {
            where = "id='" + id + "'";
            orderby = "version DESC";
        } else {
            where = "id='" + id + "' AND version='" + String.valueOf(version.get()) + "'";
        }
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(MasterContract.Tracks.CONTENT_URI, null, where, null, orderby);
        if (cursor == null) {
            return mTrack;
        }
        try {
            if (cursor.getCount() <= 0) {
            	// No track found with this track ID.
                return mTrack;
            }
            // Only the first row is used. Its id and version key the resource, path, tag and
            // selector lookups below.
            if (cursor.moveToNext()) {
	            mTrack = new Track()
	        		.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")))
	        		.setVersion(cursor.getLong(cursor.getColumnIndexOrThrow("version")))
	        		.setChangeset_id(cursor.getLong(cursor.getColumnIndexOrThrow("changeset_id")))
	        		.setOwner_id(cursor.getLong(cursor.getColumnIndexOrThrow("owner_id")));
	    		mTrack.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
	    		mTrack.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
	    		mTrack.setSwlate6(cursor.getInt(cursor.getColumnIndexOrThrow("swlate6")))
	    			.setSwlone6(cursor.getInt(cursor.getColumnIndexOrThrow("swlone6")))
	    			.setNelate6(cursor.getInt(cursor.getColumnIndexOrThrow("nelate6")))
	    			.setNelone6(cursor.getInt(cursor.getColumnIndexOrThrow("nelone6")))
	    			.setDeleted(cursor.getLong(cursor.getColumnIndexOrThrow("deleted")));
            	// get association arrays
                mTrack.setResources(new ResourceListWrapper().read(mTrack.getId(), mTrack.getVersion(), withPreviewResourcesData, withFullResourcesData, readType));
                // withAllCrumbs affects only the path read.
                mTrack.setPath(new PathWrapper().read(mTrack.getId(), mTrack.getVersion(), withAllCrumbs));
                mTrack.setTags(new TagWrapper().read(mTrack.getId(), mTrack.getVersion()));
                mTrack.setSelector_ids(new SelectorMapWrapper().read(mTrack.getId(), mTrack.getVersion()));
            }
        } finally {
        	cursor.close();
        }
        return mTrack;
    }

    /*
     * Deletes the current track version together with its tags, selector mappings and proxy resources.
     */
    public final void deleteTrack(SQLiteDatabase db) throws IllegalArgumentException, SQLException {
        delete(db);
    }

    /**
     * Replaces a locally created proxy track with the track returned by the server. With res null
     * nothing happens. With proxy_track null no local rows are deleted and only the response track
     * is written.
     */
    public final void updateProxy(SQLiteDatabase db, Track proxy_track, Response res) throws SQLException {
        // Update proxy IDs in resources with server IDs.
        if (proxy_track != null && res != null) {
            // Resource ids are mapped while the proxy track is still available, before its rows
            // are deleted.
            ResourceListWrapper.updateResponseResourcesWithProxy(proxy_track.getResources(), res.getTrack().getResources(), res.getProxyidmap());
        }

        // Delete the proxy track and sub-objects from local db, and then write the track from the response.
        if (res == null) return;
        // delete() works on mTrack, so the proxy track is swapped in first to remove its
        // id/version rows, then replaced by the server track.
        mTrack = proxy_track;
        delete(db);
        mTrack = res.getTrack();
        WriteParams.Builder builder = WriteParams.builder();
        // Written as a sync adapter write: no comparison with the stored track, no version bump,
        // and the row is stored with dirty 0.
        builder.writeType = WriteType.SYNC_ADAPTER;
        builder.forceWriteResources = true;
        builder.isResultOfUpload = false;
        WriteParams wp = builder.build();
        this.write(db, wp);
    }

    /*
     * Deletes the current track version together with its tags, selector mappings and proxy resources.
     */
    private void delete(SQLiteDatabase db) throws SQLException {
    	// Only rows for mTrack's exact id and version are removed, and path and point rows are not
    	// touched here. With mTrack null nothing is deleted.
    	if (mTrack != null) {
    		// Delete any proxies in the resources list.
    		new ResourceWrapper().deleteProxies(db, mTrack.getId(), mTrack.getVersion());
    		// Delete tags for this track and version.
    		new TagWrapper().delete(db, mTrack.getId(), mTrack.getVersion());
            new SelectorMapWrapper().delete(db, mTrack.getId(), mTrack.getVersion());
    		// Delete the local track row.
    		SQLiteStatement delete = db.compileStatement("DELETE FROM tracks WHERE id=? AND version=?");
        	delete.bindLong(1, mTrack.getId());
        	delete.bindLong(2, mTrack.getVersion());
            delete.executeUpdateDelete();
    	}
    }

    /**
     * This method compares tracks based on the following fields only.  If any of these fields differ
     * between the two tracks, or either track is null, this method returns false, else if they are the same,
     * then this method returns true.
     * - id
     * - owner_id
     * - name
     * - description
     * - nelate6
     * - nelone6
     * - swlate6
     * - swlone6
     * - resources list (not comparison of preview and full data, just object only)
     * - track path (comparison of the actual points in the path, not just the object)
     * - tags
     * - deleted
     */
    private static boolean compareTracks(Track oldt, Track newt) {
        // A missing track on either side counts as different, so a write always proceeds when
        // nothing is stored.
        if (oldt == null || newt == null) return false;
        // version, changeset_id and selector ids are not compared, so a change only in those
        // fields counts as no change.
        if (oldt.getId() != newt.getId()) return false;
        if (oldt.getOwner_id() != newt.getOwner_id()) return false;
        boolean old_present_name = oldt.isSetName();
        boolean new_present_name = newt.isSetName();
        // Two unset names match. A name set on one side only is a difference.
        if (old_present_name || new_present_name) {
            if (!old_present_name || !new_present_name) return false;
            if (!oldt.getName().equals(newt.getName())) return false;
        }
        boolean old_present_description = oldt.isSetDescription();
        boolean new_present_description = newt.isSetDescription();
        if (old_present_description || new_present_description) {
            if (!old_present_description || !new_present_description) return false;
            if (!oldt.getDescription().equals(newt.getDescription())) return false;
        }
        if (oldt.getNelate6() != newt.getNelate6()) return false;
        if (oldt.getNelone6() != newt.getNelone6()) return false;
        if (oldt.getSwlate6() != newt.getSwlate6()) return false;
        if (oldt.getSwlone6() != newt.getSwlone6()) return false;
        // Tag order is ignored.
        if (!Utils.compareListsRegardlessOfOrder(oldt.getTags(), newt.getTags())) return false;
        if (oldt.getDeleted() != newt.getDeleted()) return false;
        // An empty resources list and an unset one count as the same.
        boolean old_present_resources = false;
        if (oldt.getResourcesSize() > 0) old_present_resources = true;
        boolean new_present_resources = false;
        if (newt.getResourcesSize() > 0) new_present_resources = true;
        if (old_present_resources || new_present_resources) {
            if (!old_present_resources || !new_present_resources) return false;
            if (oldt.getResourcesSize() != newt.getResourcesSize()) return false;
            if (!Utils.compareListsRegardlessOfOrder(oldt.getResources(), newt.getResources())) return false;
        }
        boolean old_present_pathpoints = false;
        if (oldt.isSetPath() && oldt.getPath().getPathpointsSize() > 0) old_present_pathpoints = true;
        boolean new_present_pathpoints = false;
        if (newt.isSetPath() && newt.getPath().getPathpointsSize() > 0) new_present_pathpoints = true;
        // Paths are compared only by their points, in order, using equals at each index. The
        // path's own id and version are ignored, and a path with no points matches a missing path.
        if (old_present_pathpoints || new_present_pathpoints) {
            if (!old_present_pathpoints || !new_present_pathpoints) return false;
            if (oldt.getPath().getPathpointsSize() != newt.getPath().getPathpointsSize()) return false;
            for (int i = 0; i < oldt.getPath().getPathpointsSize(); i++) {
                if (!oldt.getPath().getPathpoints().get(i).equals(newt.getPath().getPathpoints().get(i))) return false;
            }
        }
        return true;
    }
}
