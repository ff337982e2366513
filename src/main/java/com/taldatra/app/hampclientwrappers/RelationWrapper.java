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
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Response;

import java.util.ArrayList;
import java.util.Map;

/**
 * Has a delete() method which takes a SQLiteDatabase as an argument and uses SQL strings.
 */

public final class RelationWrapper {

	// use this for reading/deleting
	public RelationWrapper () {
		
	}
	
	// use this for writing
    public RelationWrapper(Relation relation) {
		mRelation = relation;
	}
	
	/**
	 * Without a version, rows are sorted by version descending and the first one (the latest) is
	 * taken. With a version, only that exact version matches. Returns null when nothing matches.
	 * Child lists are read with the id and version of the row found.
	 */
	public final Relation read(long id, Optional<Long> version, boolean withPreviewResourcesData, boolean withFullResourcesData, ReadType readType) throws SQLException {
		mRelation = null;
		Cursor c;
		String selection;
		String sortorder;
		
		if (!(version.isPresent())) {
			// no version passed, so get the latest version
			selection = "id='" + id + "'";
			sortorder = "version DESC";
		} else {
			// a version was passed
			selection = "id='" + id + "' AND " +
						"version='" + version.get() + "'" ;
			sortorder = null;
		}
		
		try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(
				MasterContract.Relations.CONTENT_URI, null, selection, null, sortorder)) {
			c = cursor;
			if (c == null || c.getCount() == 0) {
				return mRelation;
			}
		
			if (c.moveToNext()) {
		        mRelation = new Relation()
		        	.setId(c.getLong(c.getColumnIndexOrThrow("id")))
		        	.setVersion(c.getLong(c.getColumnIndexOrThrow("version")))
		        	.setChangeset_id(c.getLong(c.getColumnIndexOrThrow("changeset_id")))
		        	.setOwner_id(c.getLong(c.getColumnIndexOrThrow("owner_id")))
		        	.setDeleted(c.getLong(c.getColumnIndexOrThrow("deleted")));
		        mRelation.members 	= new RelationMemberWrapper().read(mRelation.id, mRelation.version);
		        mRelation.resources = new ResourceListWrapper().read(mRelation.id, mRelation.version, withPreviewResourcesData, withFullResourcesData, readType);
		        mRelation.tags 		= new TagWrapper().read(mRelation.id, mRelation.version);
		        mRelation.selector_ids = new SelectorMapWrapper().read(mRelation.id, mRelation.version);
		        mRelation.mileages	= new MileageWrapper().read(mRelation.id, mRelation.version);
			}
		}
		return mRelation;
	}
	
	/**
	 * Only queues operations; nothing is stored until oplist is applied. Returns null for a null
	 * relation, otherwise the relation with any id, version or changeset changes made here.
	 */
	public final Relation write(ArrayList<ContentProviderOperation> oplist, WriteParams writeParams) throws IllegalArgumentException, SQLException {
	
		if (mRelation == null) {
	        return null;
	    }
		
		ContentValues cv = new ContentValues();
		boolean dirty		= false;
		// Stays 0 for new objects and sync adapter writes; only the non-sync lookup fills it, and
		// it is passed on to the resource write.
		long maxversion 	= 0;

		// check if we're generating/writing a proxy object, or either already generated or downloaded from server.
		if (!mRelation.isSetId() || mRelation.id == 0) {
			// not yet set, so this is a new object
			// set a new, unique proxy id, set the (first) version = 1, set (first) changeset_id = -1 (no changeset),
			// deleted = 0, and current user (the owner) and candidate selector (the selected trail)
			long proxyid = ProxyIDWrapper.getInstance().getNewProxyID();
			// New objects get a proxy id, version 1, changeset -1 and the owner id from
			// preferences, which is -1 when none is stored.
			mRelation.setId(proxyid).setVersion((long)1).setChangeset_id(-1L).setDeleted(0).setOwner_id(SP.getDef().getLong("id", -1));
			// and set the user's default selected trail as a candidate for uploading
			mRelation.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3L));
			cv.put("dirty", 1);
		} else {
			// id was set to something, so this is either from the server or already proxied (and maybe saved)
			if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
				// Only non-sync writes look up the stored state. Sync adapter writes keep the
				// version they carry and leave dirty out of the values.
				try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(
						MasterContract.Relations.CONTENT_URI,
						new String[] {
								"dirty",
								"MAX(version) maxversion" },
								"id=?",
								new String[] { String.valueOf(mRelation.id) }, null)) {
					Cursor c = cursor;
					if (c != null) {
						if (c.moveToNext()) {
							// is this already marked dirty in the database?
							dirty = (c.getLong(c.getColumnIndexOrThrow("dirty")) != 0);
							// what is the max version in the DB for this object?
							maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
						}
					} 
				}

				// The first local edit of a clean relation moves it to a new version with no
				// changeset, e.g. server version 4 becomes 5; later edits while dirty overwrite
				// version 5. This must happen before the children are written, since they are
				// keyed by the new version.
				if (!dirty) {
					// not yet dirty in the database, so upversion and assign no changeset
					mRelation.setVersion(mRelation.version + 1L).setChangeset_id(-1L);
				}
				cv.put("dirty", 1);
			}
		}

		// relation members
		new RelationMemberWrapper(mRelation.members).write(oplist, mRelation.id, mRelation.version, mRelation.changeset_id, writeParams);
		
		// resources
		new ResourceListWrapper(mRelation.resources).write(oplist, mRelation.id, mRelation.version, maxversion, mRelation.changeset_id, writeParams);
		
		// tags
		new TagWrapper(mRelation.tags).write(oplist, mRelation.id, mRelation.version, mRelation.changeset_id, writeParams);
		
		// selector maps
		new SelectorMapWrapper(mRelation.selector_ids).write(oplist, mRelation.id, mRelation.version);
		
		// mileages
		new MileageWrapper(mRelation.mileages).write(oplist, mRelation.id, mRelation.version, mRelation.changeset_id);

		// write the changeset too, only for user writes
		if (writeParams.mWriteType == WriteType.USER) {
			// Only user writes queue a changeset, under the relation's current changeset id, which
			// is -1 after a new object or an upversion.
			Changeset changeset = new Changeset()
				.setId(mRelation.changeset_id)
				.setUser_id(SP.getDef().getLong("id", -1))
				.setCreatetime()
				.setClosetime()
				.setCommittime()
				.setMinlate6()
				.setMaxlate6()
				.setMinlone6()
				.setMaxlone6()
				.setNumchanges();
			new ChangesetWrapper(changeset).write(oplist, writeParams);
		}
	
		// relation
		cv.put("id", 			mRelation.isSetId() 			? mRelation.id 				: null);
		cv.put("version", 		mRelation.isSetVersion() 		? mRelation.version 		: null);
		cv.put("changeset_id", 	mRelation.isSetChangeset_id() 	? mRelation.changeset_id 	: null);
		cv.put("owner_id", 		mRelation.isSetOwner_id() 		? mRelation.owner_id 		: null);
		cv.put("deleted", 		mRelation.isSetDeleted() 		? mRelation.deleted 		: null);

		// use upsert query parameter to indicate an upsert rather than an insert (overwrite if conflict)
		ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(MasterContract.Relations.CONTENT_URI.buildUpon().appendQueryParameter("upsert", "true").build()).withValues(cv)
			.withSelection("id=? AND version=?",
					new String[] { String.valueOf(mRelation.id), String.valueOf(mRelation.version) });
		oplist.add(cpo.build()); 
		
		return mRelation;
	}
	
	/**
	 * Makes the same decisions as the batch write but executes at once on db. The dirty lookup
	 * still goes through the ContentResolver, not through db.
	 */
	public final Relation write(SQLiteDatabase db, WriteParams writeParams) throws SQLException {
	
		// writes directly to the database with compiled SQL statements instead of going through
		// the ContentProvider.  values are passed via bindings.

		if (mRelation == null) {
	        return null;
	    }
		
		boolean dirty		= false;
		long maxversion 	= 0;

		// check if we're generating/writing a proxy object, or either already generated or downloaded from server.
		if (!mRelation.isSetId() || mRelation.id == 0) {
			// not yet set, so this is a new object
			// set a new, unique proxy id, set the (first) version = 1, set (first) changeset_id = -1 (no changeset),
			// deleted = 0, and current user (the owner) and candidate selector (the selected trail)
			long proxyid = ProxyIDWrapper.getInstance().getNewProxyID();
			mRelation.setId(proxyid).setVersion((long)1).setChangeset_id(-1L).setDeleted(0).setOwner_id(SP.getDef().getLong("id", -1));
			// and set the user's default selected trail too as a candidate for uploading
			mRelation.addToSelector_ids(SP.getDef().getLong("SELECTED_TRAIL", 3L));
			dirty = true;   // mark as dirty since not from server
		} else {
			// id was set to something, so this is either from the server or already proxied (and maybe saved)
			if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
				try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(
						MasterContract.Relations.CONTENT_URI,
						new String[] {
								"dirty",
								"MAX(version) maxversion" },
								"id=?",
								new String[] { String.valueOf(mRelation.id) }, null)) {
					Cursor c = cursor;
					if (c != null) {
						if (c.moveToNext()) {
							// is this already marked dirty in the database?
							dirty = (c.getLong(c.getColumnIndexOrThrow("dirty")) != 0);
							// what is the max version in the DB for this object?
							maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
						}
					} 
				}

				if (!dirty) {
					// not yet dirty in the database, so upversion and assign no changeset
					mRelation.setVersion(mRelation.version + 1L).setChangeset_id(-1L);
				}
				dirty = true;
			} 
		}

		// relation members
		new RelationMemberWrapper(mRelation.members).write(db, mRelation.id, mRelation.version, mRelation.changeset_id, writeParams);
		
		// resources
		new ResourceListWrapper(mRelation.resources).write(db, mRelation.id, mRelation.version, maxversion, mRelation.changeset_id, writeParams);
		
		// tags
		new TagWrapper(mRelation.tags).write(db, mRelation.id, mRelation.version, mRelation.changeset_id, writeParams);
		
		// selector maps
		new SelectorMapWrapper(mRelation.selector_ids).write(db, mRelation.id, mRelation.version);
		
		// mileages
		new MileageWrapper(mRelation.mileages).write(db, mRelation.id, mRelation.version, mRelation.changeset_id);

		// write the changeset too, only for user writes
		if (writeParams.mWriteType == WriteType.USER) {
			Changeset changeset = new Changeset()
				.setId(mRelation.changeset_id)
				.setUser_id(SP.getDef().getLong("id", -1))
				.setCreatetime()
				.setClosetime()
				.setCommittime()
				.setMinlate6()
				.setMaxlate6()
				.setMinlone6()
				.setMaxlone6()
				.setNumchanges();
			new ChangesetWrapper(changeset).write(db, writeParams);
		}

		// relation
		SQLiteStatement statement_upsert =
				db.compileStatement("INSERT OR REPLACE INTO relations (id, version, changeset_id, owner_id, deleted, dirty) VALUES (?, ?, ?, ?, ?, ?)");

		statement_upsert.bindLong(1, mRelation.id);
		statement_upsert.bindLong(2, mRelation.version);
		statement_upsert.bindLong(3, mRelation.changeset_id);
		statement_upsert.bindLong(4, mRelation.owner_id);
		statement_upsert.bindLong(5, mRelation.deleted);
		// dirty is 1 for new objects and non-sync writes; a sync adapter write on an existing id
		// stores 0, which clears the flag.
		statement_upsert.bindLong(6, dirty ? 1 : 0);
		statement_upsert.executeInsert();

		return mRelation;
	}

	/**
	 * Works on the relation from the constructor or the last read; a null relation is a no-op.
	 */
	public final void deleteRelation(SQLiteDatabase db) throws SQLException {

		// deletes (from the database) the relation at its version and everything associated with it

		delete(db);

	}

	/**
	 * Order matters: resource data is copied from the proxy before delete removes the proxy rows.
	 * A null response changes nothing. A null proxy skips the delete but still writes the
	 * response.
	 */
	public final void updateProxy(SQLiteDatabase db, Relation proxyRelation, Response response) throws SQLException {
		// substitute the database rows associated with the proxy relation out for the relation returned
		// from the server, then remap the user's votes from the proxy ids to the server ids.

		// first, carry over the resource data from the proxy relation into the response resources
		if (proxyRelation != null && response != null) {
			ResourceListWrapper.updateResponseResourcesWithProxy(proxyRelation.resources, response.relation.resources, response.proxyidmap);
		}

		if (response == null) {
			return;
		}

		// next, delete the proxy relation stuff using the delete method.
		mRelation = proxyRelation;
		// delete works on mRelation, so it must point at the proxy here.
		delete(db);

		// then write in the response relation
		mRelation = response.relation;
		// Written as a sync adapter write, so the server version is kept and the row is stored
		// with dirty 0.
		WriteParams.Builder builder = WriteParams.builder();
        builder.writeType = WriteType.SYNC_ADAPTER;
        builder.forceWriteResources = true;
        builder.isResultOfUpload = true;

		WriteParams writeParams = builder.build();

		write(db, writeParams);

		// in response there is a proxy map from the proxy (as key) to actual id on the server (as value).

		// this is used for propagating votes in the vote table (user votes)
		for (Map.Entry<Long, Long> vote : response.proxyidmap.entrySet()) {
			// Only votes of the current user (id from preferences, -1 if none) are moved from each
			// proxy id to its server id.
			long proxy 	= vote.getKey();
			long real 	= vote.getValue();

			SQLiteStatement statement_update_votes =
					db.compileStatement("UPDATE votes SET target_id=? WHERE user_id=? AND target_id=?");

			statement_update_votes.bindLong(1, real);
			statement_update_votes.bindLong(2, SP.getDef().getLong("id", -1));
			statement_update_votes.bindLong(3, proxy);
			statement_update_votes.executeUpdateDelete();
		}
	}

	/**
	 * Removes rows only for mRelation's exact id and version; a null relation is a no-op.
	 */
	private void delete(SQLiteDatabase db) throws SQLException {

		if (mRelation == null) {
			return;
		}

		new ResourceWrapper().deleteProxies(db, mRelation.id, mRelation.version);
		TagWrapper.delete(db, mRelation.id, mRelation.version);
		SelectorMapWrapper.delete(db, mRelation.id, mRelation.version);
		MileageWrapper.delete(db, mRelation.id, mRelation.version);

		// relation
		SQLiteStatement statement_delete =
				db.compileStatement("DELETE FROM relations WHERE id=? AND version=?");

		statement_delete.bindLong(1, mRelation.id);
		statement_delete.bindLong(2, mRelation.version);
		statement_delete.executeUpdateDelete();
	}

    /**
     * Replaced by read and by updateProxy, so after updateProxy it holds the response relation.
     */
    public Relation 	    mRelation;
    
}
