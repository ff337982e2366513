/*
 * Deletes one AnalyticsSubmit row from analytics_submit, matching it on five columns: user,
 * target, target version, event type and timestamp. A null submit makes delete do nothing.
 */
package com.taldatra.app.hampclientwrappers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.hamp.type.AnalyticsSubmit;

public final class AnalyticsSubmitWrapper {
	
    public AnalyticsSubmit mAnalyticsSubmit;
	

	public AnalyticsSubmitWrapper(AnalyticsSubmit analyticsSubmit) {
	    mAnalyticsSubmit = analyticsSubmit;
	}

	public final void delete(SQLiteDatabase db) throws SQLException {
		
	    if (mAnalyticsSubmit != null) {
	    
			SQLiteStatement statement_delete = db.compileStatement(
					"DELETE FROM " + 
					"analytics_submit " + 
				    "WHERE user_id=? " +
					"AND target_id=? " + 
					"AND target_version=? " +
					"AND event_type=? " +
					"AND tm=?");
			
			statement_delete.bindLong(1, mAnalyticsSubmit.user_id);
			statement_delete.bindLong(2, mAnalyticsSubmit.target_id);
			statement_delete.bindLong(3, mAnalyticsSubmit.target_version);
			// The event type is compared by its integer getValue(), so the row must hold the same
			// numeric code; a row that differs in any one of the five columns is left in place.
			statement_delete.bindLong(4, mAnalyticsSubmit.event_type.getValue());
			statement_delete.bindLong(5, mAnalyticsSubmit.timestamp);
			statement_delete.executeUpdateDelete();
	    }	
	}
}
