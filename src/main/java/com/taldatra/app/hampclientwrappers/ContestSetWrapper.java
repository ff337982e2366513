/*
 * Upserts a set of Contest records into contests and links each one to its selector ids in
 * selector_map. A null set writes nothing.
 */
package com.taldatra.app.hampclientwrappers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taldatra.hamp.type.Contest;

import java.util.Set;

public final class ContestSetWrapper  {
	
    public Set<Contest> mContestSet;
    
    public ContestSetWrapper() {
    }

	public ContestSetWrapper(Set<Contest> contestSet) {
	    mContestSet = contestSet;
	}

	// Stores the downloaded contests and the trails each one belongs to
	public final void write(SQLiteDatabase db) throws SQLException {
	    if (mContestSet != null) {
			for (Contest contest : mContestSet) {
				// The contest fields are passed as bind arguments in the same order as the column
				// list.
				db.execSQL("INSERT OR REPLACE INTO contests (id, version, changeset_id, title, description, deleted) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[] {contest.id, contest.version, contest.changeset_id, contest.title, contest.description, contest.deleted});
				// A contest whose selector_ids is null gets only its contests row. Otherwise each
				// selector id gets one selector_map row, keyed by the contest's id and version.
				if (contest.selector_ids != null) {
					for (Long selector_id : contest.selector_ids) {
						db.execSQL("INSERT OR REPLACE INTO selector_map (target_id, target_version, selector_id) VALUES (?, ?, ?)",
								new Object[] {contest.id, contest.version, selector_id});
					}
				}
			}
	    }
	}
}
