/*
 * Moves a set of Mileage records between memory and the mileages table, with each row keyed to a
 * target id and version. The two write overloads store the held set. One runs INSERT OR REPLACE
 * directly on an open SQLiteDatabase, and the other appends upsert operations to a batch for the
 * content provider. read rebuilds the set from the database and replaces the held field. The two
 * delete overloads remove every row of a target version, either at once or as a batched operation.
 * Both writes do nothing while mMileages is null.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.Mileage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class MileageWrapper {

	/**
	 * Records this wrapper holds. The field stays null until the constructor or read fills it.
	 */
	private Set<Mileage> mMileages;

// ctor

	public MileageWrapper(Set<Mileage> mileages) {
		this.mMileages = mileages;
	}

	public MileageWrapper() {
	}

// serialization

	public final void write(
		SQLiteDatabase db, long target_id, long target_version, long changeset_id) throws IllegalArgumentException, SQLException
	{
		if ( null != this.mMileages ) {
			// One statement is compiled and then re-bound for each record, so every loop pass
			// rewrites all thirteen parameters before executeInsert. INSERT OR REPLACE makes a
			// repeated key overwrite the old row instead of failing.
			final SQLiteStatement statement_upsert = db.compileStatement(
				"INSERT OR REPLACE INTO mileages" +
				" (" +
				"target_id, " +
				"target_version, " +
				"changeset_id, " +
				"selector_id, " +
				"walk_hash, " +
				
				"isextratrack, " +
				"track_id, " +
				"mileagee5, " +
				"milesfromtraile5, " +
				"bearingfromtraile6, " +
				"elevme2attrail, " +
				"elevgainme2attrail, " +
				"elevlossme2attrail" + 
				") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
			for (final Mileage m : this.mMileages) {
				statement_upsert.bindLong(1, target_id);
				statement_upsert.bindLong(2, target_version);
				statement_upsert.bindLong(3, changeset_id);
				statement_upsert.bindLong(4, m.selector_id);
				statement_upsert.bindLong(5, m.walk_hash);
				
				// SQLite has no boolean type, so the flag is stored as 1 or 0. read turns it back
				// with a greater-than-zero test.
				statement_upsert.bindLong(6, m.isextratrack ? 1 : 0 );
				statement_upsert.bindLong(7, m.track_id);
				statement_upsert.bindLong(8,  m.mileagee5);
				statement_upsert.bindLong(9,  m.milesfromtraile5);
				statement_upsert.bindLong(10, m.bearingfromtraile6);
				statement_upsert.bindLong(11, m.elevme2attrail);
				statement_upsert.bindLong(12, m.elevgainme2attrail);
				statement_upsert.bindLong(13, m.elevlossme2attrail);
				
				statement_upsert.executeInsert();
			}
		}
	}

	public final void write(
		ArrayList<ContentProviderOperation> oplist,
		long target_id, long target_version, long changeset_id ) throws IllegalArgumentException, SQLException
	{
		if ( null != this.mMileages ) {
			for (final Mileage m : this.mMileages) {
				// Each record gets a fresh ContentValues, because each operation keeps its own
				// values.
				final ContentValues cv = new ContentValues();	
				
				cv.put("target_id", target_id);
				cv.put("target_version", target_version);
				cv.put("changeset_id", changeset_id);
				
				cv.put("selector_id", m.selector_id);
				cv.put("walk_hash", m.walk_hash);
				
				cv.put("isextratrack", m.isextratrack);
				cv.put("track_id", m.track_id);
				
				cv.put("mileagee5", m.mileagee5);
				cv.put("milesfromtraile5", m.milesfromtraile5);
				cv.put("bearingfromtraile6", m.bearingfromtraile6);
				cv.put("elevme2attrail", m.elevme2attrail);
				cv.put("elevgainme2attrail", m.elevgainme2attrail);
				cv.put("elevlossme2attrail", m.elevlossme2attrail);
				
				// The update carries an upsert query parameter for the provider to read. Its
				// selection matches on target id, target version, selector_id, walk_hash and
				// track_id. changeset_id is written but is not part of the match.
				final ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(MasterContract.Mileages.CONTENT_URI.buildUpon()
					.appendQueryParameter("upsert", "true")
					.build() )
					.withValues(cv)
					.withSelection(
						"target_id=? AND " +
						"target_version=? AND " +
						"selector_id=? AND " +
						"walk_hash=? AND " +
						"track_id=?",
					new String[] {
						String.valueOf(target_id), 
						String.valueOf(target_version),
						String.valueOf(m.selector_id),
						String.valueOf(m.walk_hash),
						String.valueOf(m.track_id) } );
				// Nothing runs here. The operations take effect only when the caller applies the
				// list as a batch.
				oplist.add(cpo.build());
			}
		}
	}

	/**
	 * Replaces the held set with the rows of one target version and returns that same set object.
	 * Later writes therefore store what was read.
	 */
	public final Set<Mileage> read( long target_id, long target_version ) throws IllegalArgumentException, SQLException {
	
		this.mMileages = new HashSet<Mileage>();
	
		// Queries the provider's own helper database directly. This needs the provider to run in
		// this process, because getLocalContentProvider returns null otherwise, and the cast
		// expects a MasterProvider.
		final ContentProviderClient cpc = MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER);
		final MasterProvider contentProvider = (MasterProvider)cpc.getLocalContentProvider();
		final SQLiteDatabase db = contentProvider.myOpenHelper.getWritableDatabase();
		
		// Rows are grouped per track and walk_hash. With a single MAX aggregate, SQLite takes bare
		// columns from the row holding the highest tracks.version, so track_name and the HAVING
		// test see the newest track version. A mileage with no matching tracks row gets NULL for
		// deleted from the LEFT JOIN, and HAVING drops it.
		try (final Cursor c = db.rawQuery(

			"SELECT mileages.selector_id selector_id, " +
			"mileages.walk_hash walk_hash, " +
			"mileages.isextratrack isextratrack, " +
			"mileages.track_id track_id, " +
			"mileages.mileagee5 mileagee5, " +
			"mileages.milesfromtraile5 milesfromtraile5, " +
			"mileages.bearingfromtraile6 bearingfromtraile6, " +
			"mileages.elevme2attrail elevme2attrail, " +
			"mileages.elevgainme2attrail elevgainme2attrail, " +
			"mileages.elevlossme2attrail elevlossme2attrail, " +
			"MAX(tracks.version), " + 
						"tracks.name track_name " +
			"FROM mileages " +
			"LEFT JOIN tracks ON (mileages.track_id=tracks.id) " +
			"WHERE mileages.target_id=? AND " + 
			"mileages.target_version=? " +
			"GROUP BY mileages.track_id, mileages.walk_hash " +
			"HAVING tracks.deleted=0 ",
			new String[]{ String.valueOf(target_id), String.valueOf(target_version) }
		)) {
			Mileage tmp;
		
			// nothing found: return the empty set
			if ( null == c || 0 == c.getCount() ) return this.mMileages;
			
			while (c.moveToNext()) {
				tmp = null;
				if ( !c.isNull(c.getColumnIndexOrThrow("mileagee5")) ) {
					tmp = new Mileage()
						.setSelector_id(c.getLong(c.getColumnIndexOrThrow("selector_id")))
						.setWalk_hash(c.getLong(c.getColumnIndexOrThrow("walk_hash")))
						.setIsextratrack(c.getInt(c.getColumnIndexOrThrow("isextratrack")) > 0 )
						.setTrack_id(c.getLong(c.getColumnIndexOrThrow("track_id")));
					// track_name is assigned directly rather than through a setter, and its value
					// comes from the joined tracks row.
					tmp.track_name = c.getString(c.getColumnIndexOrThrow("track_name"));
					tmp = tmp
									.setMileagee5(c.getInt(c.getColumnIndexOrThrow("mileagee5")))
									.setMilesfromtraile5(c.getInt(c.getColumnIndexOrThrow("milesfromtraile5")))
									.setBearingfromtraile6(c.getInt(c.getColumnIndexOrThrow("bearingfromtraile6")))
									.setElevme2attrail(c.getInt(c.getColumnIndexOrThrow("elevme2attrail")))
									.setElevgainme2attrail(c.getInt(c.getColumnIndexOrThrow("elevgainme2attrail")))
									.setElevlossme2attrail(c.getInt(c.getColumnIndexOrThrow("elevlossme2attrail")));
				}
				this.mMileages.add(tmp);
			}
		}
		
		return this.mMileages;
	}

	/**
	 * Runs at once on the given database and removes every mileage row of that target version,
	 * whatever its selector, walk or track.
	 */
	static void delete( final SQLiteDatabase db, long target_id, long target_version ) {
		final SQLiteStatement statement_delete = db.compileStatement( "DELETE FROM mileages WHERE target_id=? AND target_version=?" );
		statement_delete.bindLong( 1, target_id );
		statement_delete.bindLong( 2, target_version );
		statement_delete.executeUpdateDelete();
	}
	
	/**
	 * Queues the same removal for the provider. Its place in the list decides whether it runs
	 * before or after upserts for the same target.
	 */
	public static void delete( final ArrayList<ContentProviderOperation> oplist, long target_id, long target_version ) {
		final ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(MasterContract.Mileages.CONTENT_URI)
			.withSelection("target_id=? AND target_version=?", new String[] {
				String.valueOf(target_id), String.valueOf(target_version),
				});
		oplist.add(cpo.build());
	}

}
