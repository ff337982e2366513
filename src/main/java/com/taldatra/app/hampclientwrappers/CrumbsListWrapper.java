/*
 * Writes an ordered list of Crumb records for one history version and computes the bounding box of
 * their late6/lone6 points. For each crumb it writes a crumbs_map row that links the history id
 * and version to the crumb at a 1-based sequence position, then the crumb's mileages through
 * MileageWrapper, then the crumb row itself. One write method does this straight to a
 * SQLiteDatabase and the other as queued ContentProviderOperations. Both store the bounds in the
 * four corner fields after the loop and return this, so the caller can read them.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Crumb;

import java.util.ArrayList;
import java.util.List;

public final class CrumbsListWrapper  {
	
    /**
     * The fields are package-private. The four corners start at 0 and hold the bounds from the
     * last write that had a non-null list; a null list leaves them unchanged.
     */
    List<Crumb> mCrumbs;
    int mSwlate6 = 0;
    int mSwlone6 = 0;
    int mNelate6 = 0;
    int mNelone6 = 0;

    public CrumbsListWrapper() {
    }

	public CrumbsListWrapper(List<Crumb> crumbs) {
	    mCrumbs = crumbs;
	}

	public final CrumbsListWrapper write(SQLiteDatabase db, long history_id, long history_version, long changeset_id, WriteType writeType) throws SQLException {
		
	    if (mCrumbs != null) {
	    	
	    	// Counts crumbs as the loop goes, so sequence ids follow list order: three crumbs get
	    	// 1, 2 and 3. The count restarts at 1 on every call, and no existing crumbs_map rows
	    	// are read.
	    	long max_sequence_id = 0L;
	    	MyLatLngBounds myllb;
	    	// Every crumb's point is included here, and the southwest and northeast corners come
	    	// out of build() after the loop.
	    	MyLatLngBounds.Builder llbb = new MyLatLngBounds.Builder();
	    	
	    	for (Crumb c : mCrumbs) {
	    		max_sequence_id += 1;
	    		llbb.include(c.late6, c.lone6);
	    		
	    		SQLiteStatement statement_upsert_map = db.compileStatement(
	    				"INSERT OR REPLACE INTO " + 
	    				"crumbs_map " +
	    				"(" +
	    				"history_id, " + // 1
	    				"history_version, " +  // 2
	    				"sequence_id, " + // 3
	    				"crumb_id, " + // 4
	    				"crumb_version" + // 5
	    				") VALUES (" +
	    				"?, ?, ?, ?, ?" +
	    				")");

	    		statement_upsert_map.bindLong(1, history_id);	
	    		statement_upsert_map.bindLong(2, history_version);	
	    		statement_upsert_map.bindLong(3, max_sequence_id);	
	    		statement_upsert_map.bindLong(4, c.id);	
	    		statement_upsert_map.bindLong(5, c.version);	
	    		statement_upsert_map.executeInsert();
	    		
				// The mileages for this crumb are written before the crumb row, using the crumb's
				// id and version and the caller's changeset id.
				new MileageWrapper(c.mileages).write(db, c.id, c.version, changeset_id);	
	    		
	    		SQLiteStatement statement_upsert_crumb = db.compileStatement(
	    				"INSERT OR REPLACE INTO " + 
	    				"crumbs " +
	    				"(" +
	    				"id, " + // 1
	    				"version, " +  // 2
	    				"changeset_id, " + // 3
	    				"owner_id, " + // 4
	    				"late6, " + // 5
	    				"lone6, " + // 6
						"eleme2, " + // 7
						"mainlinemileagee5, " + // 8 
	    				"tm, " + // 9
	    				"speed, " + // 10
	    				"bearing, " + // 11
	    				"accuracym, " + // 12
	    				"satellites, " + // 13
	    				"provider, " + // 14
						"zlfo, " + // 15
	    				"deleted, " + // 16
	    				"dirty" + // 17
	    				") VALUES (" +
	    				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
	    				")");
	    		
	    		statement_upsert_crumb.bindLong(1, c.id);	
	    		statement_upsert_crumb.bindLong(2, c.version);	
	    		statement_upsert_crumb.bindLong(3, changeset_id);
	    		// owner_id is always 0 on this path; the queued path leaves it out of its values.
	    		statement_upsert_crumb.bindLong(4, 0); // owner_id
	    		statement_upsert_crumb.bindLong(5, c.late6);
	    		statement_upsert_crumb.bindLong(6, c.lone6);
	    		statement_upsert_crumb.bindLong(7, c.eleme2);
	    		statement_upsert_crumb.bindLong(8, c.mainlinemileagee5);
	    		// Optional crumb fields are bound only when their isSet flag is true, and as NULL
	    		// otherwise, so an unset speed is stored as NULL rather than 0.0.
	    		if (c.isSetTime()) {
	    			statement_upsert_crumb.bindLong(9, c.time);
	    		} else {
	    			statement_upsert_crumb.bindNull(9);
	    		}
	    		if (c.isSetSpeed()) {
	    			statement_upsert_crumb.bindDouble(10, c.speed);
	    		} else {
	    			statement_upsert_crumb.bindNull(10);
	    		}
	    		if (c.isSetBearing()) {
	    			statement_upsert_crumb.bindDouble(11, c.bearing);
	    		} else {
	    			statement_upsert_crumb.bindNull(11);
	    		}
	    		if (c.isSetAccuracym()) {
	    			statement_upsert_crumb.bindDouble(12, c.accuracym);
	    		} else {
	    			statement_upsert_crumb.bindNull(12);
	    		}
	    		if (c.isSetSatellites()) {
	    			statement_upsert_crumb.bindLong(13, c.satellites);
	    		} else {
	    			statement_upsert_crumb.bindNull(13);
	    		}
	    		if (c.isSetProvider()) {
	    			statement_upsert_crumb.bindString(14, c.provider);
	    		} else {
	    			statement_upsert_crumb.bindNull(14);
	    		}
				statement_upsert_crumb.bindLong(15, c.zlfo);
	    		statement_upsert_crumb.bindLong(16, c.deleted);
	    		// USER writes mark the crumb dirty with 1. Any other WriteType stores 0, and since
	    		// INSERT OR REPLACE rewrites the whole row, that also clears an earlier dirty
	    		// flag.
	    		if (writeType == WriteType.USER) {
		    		statement_upsert_crumb.bindLong(17, 1L); // dirty
	    		} else {
		    		statement_upsert_crumb.bindLong(17, 0L); // dirty
	    		}
	    		
	    		statement_upsert_crumb.executeInsert();
	    	}
	    	
	    	myllb = llbb.build();
	    	mSwlate6 = myllb.southwestlate6;
	    	mSwlone6 = myllb.southwestlone6;
	    	mNelate6 = myllb.northeastlate6;
	    	mNelone6 = myllb.northeastlone6;
	    }	
	    
	    return this;
	}
	
	/**
	 * Queued variant: the database is not touched. For each crumb it appends an insert on
	 * CrumbsMap, then the mileage operations, then an update on Crumbs flagged with upsert, and
	 * applying the batch keeps that order.
	 */
	public final CrumbsListWrapper write(ArrayList<ContentProviderOperation> oplist, long history_id, long history_version,
			long changeset_id, WriteType writeType) throws IllegalArgumentException, SQLException {
		
	    if (mCrumbs != null) {
	    	
	    	long max_sequence_id = 0L;
	    	MyLatLngBounds myllb;
	    	MyLatLngBounds.Builder llbb = new MyLatLngBounds.Builder();

	    	for (Crumb c : mCrumbs) {
	    		max_sequence_id += 1;
	    		llbb.include(c.late6, c.lone6);
	    		
	    		ContentValues cv2 = new ContentValues();
	    		cv2.put("history_id", history_id);
	    		cv2.put("history_version", history_version);
	    		// Same 1-based sequence as the direct path: the n-th crumb in the list gets
	    		// sequence_id n.
	    		cv2.put("sequence_id", max_sequence_id);
	    		cv2.put("crumb_id", c.id);
	    		cv2.put("crumb_version", c.version);
	    		ContentProviderOperation.Builder cpo2 = ContentProviderOperation.newInsert(
	    				MasterContract.CrumbsMap.CONTENT_URI);
	    		cpo2.withValues(cv2);
	    		oplist.add(cpo2.build());

	    		
				new MileageWrapper(c.mileages).write(oplist, c.id, c.version, changeset_id);	
	    		
	    		ContentValues cv = new ContentValues();
	    		cv.put("id", c.id);
	    		cv.put("version", c.version);
	    		cv.put("changeset_id", changeset_id);
	    		cv.put("late6", c.late6);
	    		cv.put("lone6", c.lone6);
	    		cv.put("eleme2", c.eleme2);
	    		cv.put("mainlinemileagee5", c.mainlinemileagee5);
	    		if (c.isSetTime()) {
	    			cv.put("tm", c.time);
	    		} else {
	    			cv.putNull("tm");
	    		}
	    		if (c.isSetSpeed()) {
	    			cv.put("speed", c.speed);
	    		} else {
	    			cv.putNull("speed");
	    		}
	    		if (c.isSetBearing()) {
	    			cv.put("bearing", c.bearing);
	    		} else {
	    			cv.putNull("bearing");
	    		}
	    		if (c.isSetAccuracym()) {
	    			cv.put("accuracym", c.accuracym);
	    		} else {
	    			cv.putNull("accuracym");
	    		}
	    		if (c.isSetSatellites()) {
	    			cv.put("satellites", c.satellites);
	    		} else {
	    			cv.putNull("satellites");
	    		}
	    		if (c.isSetProvider()) {
	    			cv.put("provider", c.provider);
	    		} else {
	    			cv.putNull("provider");
	    		}
	    		cv.put("zlfo", c.zlfo);
	    		cv.put("deleted", c.deleted);
	    		// dirty is put only for USER writes. For any other type the column is left out of
	    		// the values, unlike the direct path, which writes 0.
	    		if (writeType == WriteType.USER) {
		    		cv.put("dirty", 1); 
	    		}
			    
				// The row is selected by crumb id alone, not by id and version. The upsert=true
				// query parameter is left for the provider to act on.
				ContentProviderOperation.Builder cpo = ContentProviderOperation
						.newUpdate(MasterContract.Crumbs.CONTENT_URI.buildUpon()
								.appendQueryParameter("upsert", "true").build());

				cpo.withValues(cv);
				cpo.withSelection("id=?",
						new String[] { String.valueOf(c.id) });
	    		oplist.add(cpo.build());
	    	}
	    	
	    	myllb = llbb.build();
	    	mSwlate6 = myllb.southwestlate6;
	    	mSwlone6 = myllb.southwestlone6;
	    	mNelate6 = myllb.northeastlate6;
	    	mNelone6 = myllb.northeastlone6;
	    }	
	    
	    return this;
	}
}
