/*
 * Writes one Changeset and its tags, either straight into a SQLiteDatabase or as queued
 * ContentProviderOperations. Both paths first pass the tags to TagWrapper, using the changeset id
 * as both the owner id and the changeset id, with a fixed version of 1. They then store the
 * changeset row itself.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Changeset;

import java.util.ArrayList;

public final class ChangesetWrapper {
	
	private Changeset mChangeset;

	public ChangesetWrapper(Changeset changeset) {
	    mChangeset = changeset;
	}

	/**
	 * Direct path: the changesets row is written with INSERT OR REPLACE, and the ten columns are
	 * bound in the order of the numbered comments. Fields are bound as they stand, whether or not
	 * their isSet flag is true.
	 */
	public final void write(SQLiteDatabase db, WriteParams writeParams) throws SQLException {
		
	    if (mChangeset != null) {
	    	
	    	new TagWrapper(mChangeset.tags).write(db, mChangeset.id, 1L, mChangeset.id, writeParams);
	    
			SQLiteStatement statement_upsert_changeset = db.compileStatement(
					"INSERT OR REPLACE INTO " + 
					"changesets " +
					"(" +
					"id, " + // 1
					"user_id, " +  // 2
					"createtime, " + // 3
					"closetime, " + // 4
					"committime, " + // 5
					"minlate6, " + // 6
					"maxlate6, " + // 7
					"minlone6, " + // 8
					"maxlone6, " + // 9
					"numchanges" + // 10
					") " +
					"VALUES (" +
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
					")");
			
			statement_upsert_changeset.bindLong(1, mChangeset.id);
			statement_upsert_changeset.bindLong(2, mChangeset.user_id);
			statement_upsert_changeset.bindLong(3, mChangeset.createtime);
			statement_upsert_changeset.bindLong(4, mChangeset.closetime);
			statement_upsert_changeset.bindLong(5, mChangeset.committime);
			statement_upsert_changeset.bindLong(6, mChangeset.minlate6);
			statement_upsert_changeset.bindLong(7, mChangeset.maxlate6);
			statement_upsert_changeset.bindLong(8, mChangeset.minlone6);
			statement_upsert_changeset.bindLong(9, mChangeset.maxlone6);
			statement_upsert_changeset.bindLong(10, mChangeset.numchanges);
			
			statement_upsert_changeset.executeInsert();
	    }	
	}
	
	/**
	 * Queued path: nothing touches the database here. The tag operations and then the changeset
	 * operation are appended to oplist, and applying the batch keeps that order.
	 */
	public final void write(ArrayList<ContentProviderOperation> oplist, WriteParams writeParams) throws SQLException {
		
	    if (mChangeset != null) {
	    	
	    	new TagWrapper(mChangeset.tags).write(oplist, mChangeset.id, 1L, mChangeset.id, writeParams);
	    
			ContentValues cv = new ContentValues();
			// Each column gets its value only when its isSet flag is true; otherwise a null Long
			// is put, so an unset field becomes NULL rather than 0, unlike the direct path.
			cv.put("id", mChangeset.isSetId() ? mChangeset.id : null);
			cv.put("user_id", mChangeset.isSetUser_id() ? mChangeset.user_id : null);
			cv.put("createtime", mChangeset.isSetCreatetime() ? mChangeset.createtime : null);
			cv.put("closetime", mChangeset.isSetClosetime() ? mChangeset.closetime : null);
			cv.put("committime", mChangeset.isSetCommittime() ? mChangeset.committime : null);
			cv.put("minlate6", mChangeset.isSetMinlate6() ? mChangeset.minlate6 : null);
			cv.put("maxlate6", mChangeset.isSetMaxlate6() ? mChangeset.maxlate6 : null);
			cv.put("minlone6", mChangeset.isSetMinlone6() ? mChangeset.minlone6 : null);
			cv.put("maxlone6", mChangeset.isSetMaxlone6() ? mChangeset.maxlone6 : null);
			cv.put("numchanges", mChangeset.isSetNumchanges() ? mChangeset.numchanges : null);
		    
			// The update URI carries upsert=true for the provider to act on, and the row is
			// selected by id alone.
			ContentProviderOperation.Builder cpo = ContentProviderOperation
					.newUpdate(MasterContract.Changesets.CONTENT_URI.buildUpon()
							.appendQueryParameter("upsert", "true").build());

			cpo.withValues(cv);
			cpo.withSelection("id=?",
					new String[] { String.valueOf(mChangeset.id) });
		
			oplist.add(cpo.build());
	    }	
	}

}
