/*
 * Reads and replaces the ordered member rows of one relation version in the relation_members
 * table. read() queries through the app's content resolver and builds RelationMember objects
 * carrying node id, role and type. The two write() overloads either append
 * ContentProviderOperations to a caller's batch or run compiled statements directly on a
 * SQLiteDatabase. Unless the write comes from the sync adapter, both first read back the stored
 * list and return early when relationMemberListsMatch finds it equal. Otherwise they delete the
 * version's rows and reinsert every member, numbering sequence_id from 1.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.RelationMember;

import java.util.ArrayList;
import java.util.List;

final class RelationMemberWrapper {

	// use this for reading/deleting
	RelationMemberWrapper() {
		
	}
	
	// use this for writing
	RelationMemberWrapper(List<RelationMember> members) {
		mRelationMembers = members;
	}
	
	/**
	 * Replaces mRelationMembers with a new list, so the result is never null: an empty list comes
	 * back when the cursor is null or has no rows for this relation id and version.
	 */
	final List<RelationMember> read(long relation_id, long relation_version) throws SQLException {
	    mRelationMembers = new ArrayList<RelationMember>();
	
	    try (Cursor c = MyApplication.getInstance().getContentResolver().query(MasterContract.RelationMembers.CONTENT_URI, MasterContract.RelationMembers.PROJECTION_ALL, "relation_id=? AND relation_version=?", new String[] { String.valueOf(relation_id), String.valueOf(relation_version) }, null)) {
	        if (c == null || c.getCount() == 0) {
	            return mRelationMembers;
	        }
	
	        RelationMember relationMember;
	        while (c.moveToNext()) {
	            relationMember                = new RelationMember();
	            relationMember.node_id        = c.getLong(c.getColumnIndexOrThrow("node_id"));
	            // node_id is assigned directly rather than through a setter, so its is-set flag
	            // has to be raised by hand.
	            relationMember.setNode_idIsSet();
	            relationMember.member_role    = c.getString(c.getColumnIndexOrThrow("member_role"));
	            relationMember.member_type    = c.getString(c.getColumnIndexOrThrow("member_type"));
	            mRelationMembers.add(relationMember);
	        }
	    }
	
	    return mRelationMembers;
	}

	/**
	 * Only appends operations to oplist and executes nothing; the caller applies the batch, in
	 * which the delete comes before the inserts.
	 */
	final void write(ArrayList<ContentProviderOperation> oplist, long relation_id, long relation_version, long changeset_id, WriteParams writeParams) throws SQLException {
		
		ContentProviderOperation.Builder cpo;
		ContentValues cv;
		
		if (mRelationMembers == null) {
	        return;
	    }
		
	    // The relation id is appended to the URI, while the delete below still narrows by both
	    // relation_id and relation_version in its selection.
	    Uri uriWID = ContentUris.withAppendedId(MasterContract.RelationMembers.CONTENT_URI, relation_id);
		
		// don't write if the writing and reading lists are the same
	    if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
	    	// Sync adapter writes skip this comparison and always rewrite the rows.
	    	List<RelationMember> mRelationMembers_read = new RelationMemberWrapper().read(relation_id, relation_version);
	    	if (RelationMemberWrapper.relationMemberListsMatch(mRelationMembers, mRelationMembers_read)) {
	    		return;
	    	}
	    }

	    // first delete all rows from the DB for this relation
		cpo = ContentProviderOperation.newDelete(uriWID)
			.withSelection("relation_id=? AND relation_version=?", 
					new String[] { String.valueOf(relation_id), String.valueOf(relation_version) });
		oplist.add(cpo.build());

		// write all rows in the object
		long seq_id = 1;
		for (RelationMember relationMember : mRelationMembers) {
			cv = new ContentValues();
			cv.put("node_id",			relationMember.node_id);
			cv.put("changeset_id",		changeset_id);
			cv.put("relation_id",		relation_id);
			cv.put("relation_version",	relation_version);
			cv.put("member_role",		relationMember.member_role);
			cv.put("member_type",		relationMember.member_type);
			// Positions follow list order, so members [A, B, C] get sequence_id 1, 2 and 3.
			cv.put("sequence_id",		seq_id++);
			// When deleted is not set, the column is left out of the values instead of being
			// written as 0.
			if (relationMember.isSetDeleted()) {
				cv.put("deleted",		relationMember.deleted);
			} 
			
			cpo = ContentProviderOperation.newInsert(uriWID.buildUpon().appendQueryParameter("upsert", "true").build()).withValues(cv);
			oplist.add(cpo.build());
		}
	}

	/**
	 * Runs immediately on the given database, so the caller owns any surrounding transaction.
	 */
	final void write(SQLiteDatabase db, long relation_id, long relation_version, long changeset_id, WriteParams writeParams) throws SQLException {

		if (mRelationMembers == null) {
			return;
		}

		// don't write if the writing and reading lists are the same
		if (writeParams.mWriteType != WriteType.SYNC_ADAPTER) {
			List<RelationMember> mRelationMembers_read = new RelationMemberWrapper().read(relation_id, relation_version);
			if (RelationMemberWrapper.relationMemberListsMatch(mRelationMembers, mRelationMembers_read)) {
				return;
			}
		}

		// first delete all rows from the DB for this relation
		SQLiteStatement statement_delete = db.compileStatement("DELETE FROM relation_members WHERE relation_id=? AND relation_version=?");
		statement_delete.bindLong(1, relation_id);
		statement_delete.bindLong(2, relation_version);
		// Runs before the inserts so that members no longer in the list do not remain as stale
		// rows for this version.
		statement_delete.executeUpdateDelete();

		// write all rows in the object
		SQLiteStatement statement_upsert = db.compileStatement("INSERT OR REPLACE INTO relation_members (node_id, changeset_id, relation_id, relation_version, member_role, member_type, sequence_id, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		long seq_id = 1;
		for (RelationMember relationMember : mRelationMembers) {
			statement_upsert.bindLong(1, relationMember.node_id);
			statement_upsert.bindLong(2, changeset_id);
			statement_upsert.bindLong(3, relation_id);
			statement_upsert.bindLong(4, relation_version);
			if (relationMember.member_role != null) {
				statement_upsert.bindString(5, relationMember.member_role);
			} else {
				statement_upsert.bindNull(5);
			}
			if (relationMember.member_type != null) {
				statement_upsert.bindString(6, relationMember.member_type);
			} else {
				statement_upsert.bindNull(6);
			}
			statement_upsert.bindLong(7, seq_id++);
			// An unset deleted flag is stored as 0 here, whereas the batched write leaves the
			// column out.
			statement_upsert.bindLong(8, relationMember.isSetDeleted() ? relationMember.deleted : 0L);
			statement_upsert.executeUpdateDelete();
		}
	}
	
	/**
	 * Order matters, because elements are compared pairwise by index with equals: [A, B] against
	 * [B, A] gives false. Two null lists match, but a single null list does not.
	 */
	static boolean relationMemberListsMatch(List<RelationMember> alist, List<RelationMember> blist) {
		
		if (alist == null && blist == null) {
			return true;
		}
		
		if (alist == null || blist == null) {
			return false;
		}
		
		if (alist.size() != blist.size()) {
			return false;
		}
		
		RelationMember amember, bmember;
		
		for (int i = 0; i < alist.size(); ++i) {
			amember = alist.get(i);
			bmember = blist.get(i);
			if (!amember.equals(bmember)) {
				return false;
			}
		}
		return true;
	}
	
	
    /**
     * Holds the list that the writing constructor received, or the list built by the last read().
     */
    List<RelationMember> mRelationMembers;
    
}
