/*
 * Moves one Datastatus, with its resources and tags, between the hamp type and the Sync table
 * behind MasterContract. write first queries the provider for the highest stored version of the
 * id. It then queues, in this order, the resource operations, the tag operations, an update for
 * this id and version flagged with upsert, and a delete of older versions. read fetches a row for
 * an id, optionally at one version, and rebuilds the Datastatus together with its resources and
 * tags.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Datastatus;
import com.taldatra.hamp.type.Datatype;

import java.util.ArrayList;

public final class DatastatusWrapper {
	
    private Datastatus mDatastatus;

	public DatastatusWrapper(Datastatus datastatus) {
	    mDatastatus = datastatus;
	}
	
	public DatastatusWrapper(){
	}

	public final void write(ArrayList<ContentProviderOperation> oplist, WriteParams writeParams) throws SQLException {
		
	    if (mDatastatus != null) {
	    	
	    	// maxversion stays 0 when the cursor is null or has no row. The query runs right away,
	    	// not when the batch is applied, so it sees the versions stored before these
	    	// operations.
	    	long maxversion = 0L;
	    	
	    	try (Cursor c = MyApplication.getInstance().getContentResolver().query(
		    		   MasterContract.Sync.CONTENT_URI,
		    		   new String[] { "MAX(version) maxversion" },
		    		   "id=?",
		    		   new String[] { String.valueOf(mDatastatus.id) },
		    		   null)) {
		    	if (c != null) {
		            if (c.moveToNext()) {
		            	maxversion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
		            }
		    	}
	    	}
	    	
	    	// The resources receive both the incoming version and the highest stored one; with
	    	// stored versions 3 and 4 and an incoming 5, the call gets 5 and 4.
	    	new ResourceListWrapper(mDatastatus.resources).write(oplist, mDatastatus.id, mDatastatus.version, maxversion, mDatastatus.changeset_id, writeParams);

    		new TagWrapper(mDatastatus.tags).write(oplist, mDatastatus.id, mDatastatus.version, mDatastatus.changeset_id, writeParams);
    		
	    	ContentValues cv = new ContentValues();
			cv.put("id", mDatastatus.id);
			cv.put("version", mDatastatus.version);
			cv.put("changeset_id", mDatastatus.changeset_id);
			cv.put("selector_id", mDatastatus.selector_id);
			cv.put("datatype", mDatastatus.datatype.getValue());
			cv.put("filename", mDatastatus.filename);
			cv.put("shortname", mDatastatus.shortname);
			cv.put("longname", mDatastatus.longname);
			cv.put("recordsavailable", mDatastatus.recordsavailable);
			cv.put("bytesavailable", mDatastatus.bytesavailable);
			cv.put("max_changeset_id", mDatastatus.max_changeset_id);
			cv.put("deleted", mDatastatus.deleted);
			
			ContentProviderOperation.Builder cpo = ContentProviderOperation
					.newUpdate(MasterContract.Sync.CONTENT_URI.buildUpon()
							.appendQueryParameter("upsert", "true").build());

			cpo.withValues(cv);
			cpo.withSelection("id=? AND version=?", 
					new String[] { String.valueOf(mDatastatus.id), String.valueOf(mDatastatus.version) });
		
			oplist.add(cpo.build());
			
			// drop older versions of this entry
			cpo = ContentProviderOperation
					.newDelete(MasterContract.Sync.CONTENT_URI);
			
			// This delete sits after the upsert in the batch. With stored versions 3 and 4 and an
			// incoming 5, it removes 3 and 4 and leaves 5.
			cpo.withSelection("id=? AND version<?", 
					new String[] { String.valueOf(mDatastatus.id), String.valueOf(mDatastatus.version) });
			
			oplist.add(cpo.build());
	    }	
	}
	
	/**
	 * The selection embeds the id and the optional version as quoted literals and passes no
	 * selection arguments. Without a version, every row of that id matches.
	 */
	public final Datastatus read(long id, Optional<Long> version) throws IllegalArgumentException, SQLException {

	    mDatastatus = null;
	    String selection;
	    if (version.isPresent()) {
		    selection = "id='" + id + "' AND version='" + String.valueOf(version.get()) + "'";
	    } else {
		    selection = "id='" + id + "'";
	    }
	
	    // The URI carries groupBy=id and the projection is PROJECTION_ALL_MAX_VERSION; only the
	    // first returned row is read.
	    try (Cursor c = MyApplication.getInstance().getContentResolver().query(
		    MasterContract.Sync.CONTENT_URI.buildUpon()
		            .appendQueryParameter("groupBy", "id").build(),
		            MasterContract.Sync.PROJECTION_ALL_MAX_VERSION,
	    		selection,
	    		null,
	    		null)) { // sort order
	    	// A null or empty cursor returns null, because mDatastatus was cleared above.
	    	if (c == null || c.getCount() == 0) {
	            return mDatastatus;
	        }
	        c.moveToNext();
	        mDatastatus = new Datastatus();
	        
	        mDatastatus.id = c.getLong(c.getColumnIndexOrThrow("id"));
	        mDatastatus.setIdIsSet();
	        mDatastatus.version = c.getLong(c.getColumnIndexOrThrow("version"));
	        mDatastatus.setVersionIsSet();
	        mDatastatus.changeset_id = c.getLong(c.getColumnIndexOrThrow("changeset_id"));
	        mDatastatus.setChangeset_idIsSet();
	        // datatype is mapped back from its stored integer through findByValue. It and the
	        // string columns get no isSet call.
	        mDatastatus.datatype = Datatype.findByValue(c.getInt(c.getColumnIndexOrThrow("datatype")));
	        mDatastatus.selector_id = c.getLong(c.getColumnIndexOrThrow("selector_id"));
	        mDatastatus.setSelector_idIsSet();
	        mDatastatus.filename = c.getString(c.getColumnIndexOrThrow("filename"));
	        mDatastatus.shortname = c.getString(c.getColumnIndexOrThrow("shortname"));
	        mDatastatus.longname = c.getString(c.getColumnIndexOrThrow("longname"));
	        mDatastatus.recordsavailable = c.getLong(c.getColumnIndexOrThrow("recordsavailable"));
	        mDatastatus.setRecordsavailableIsSet();
	        mDatastatus.bytesavailable = c.getLong(c.getColumnIndexOrThrow("bytesavailable"));
	        mDatastatus.setBytesavailableIsSet();
	        mDatastatus.max_changeset_id = c.getLong(c.getColumnIndexOrThrow("max_changeset_id"));
	        mDatastatus.setMax_changeset_idIsSet();
	        mDatastatus.deleted = c.getLong(c.getColumnIndexOrThrow("deleted"));
	        mDatastatus.setDeletedIsSet();
	        
	        // Resources and tags are loaded for the id and version read from the row, which can
	        // differ from the caller's when no version was given.
	        mDatastatus.resources = new ResourceListWrapper().read(mDatastatus.id, mDatastatus.version, true, true, ReadType.USER);
	    	
	    	mDatastatus.tags = new TagWrapper().read(mDatastatus.id, mDatastatus.version);
	    }
	    return mDatastatus;
	}
}
