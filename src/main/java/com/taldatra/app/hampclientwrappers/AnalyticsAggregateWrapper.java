/*
 * Stores a set of AnalyticsAggregate records in the analytics_aggregate table, with one INSERT OR
 * REPLACE per record through a single compiled statement. Callers build the wrapper with the set
 * and then call write with an open database. A null set writes nothing.
 */
package com.taldatra.app.hampclientwrappers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.taldatra.hamp.type.AnalyticsAggregate;

import java.util.Set;

public final class AnalyticsAggregateWrapper {

    private Set<AnalyticsAggregate> mAnalyticsAggregateList;

	
	public AnalyticsAggregateWrapper(Set<AnalyticsAggregate> analyticsAggregateList) {
	    mAnalyticsAggregateList = analyticsAggregateList;
	}
	
	public final void write(SQLiteDatabase db) throws SQLException {
		
	    if (mAnalyticsAggregateList != null) {
	    
			// The statement is compiled once and rebound for each record; the numbered comments
			// give each column's bind index, and the enum is stored by its integer getValue().
			SQLiteStatement statement_upsert = db.compileStatement(
					"INSERT OR REPLACE INTO " + 
					"analytics_aggregate " +
					"(" +
					"changeset_id, " + // 1
					"target_id, " +  // 2
					"event_type, " + // 3
					"value, " + // 4
					"tm" + // 5
					") VALUES (" +
					"?, ?, ?, ?, ?" +
					")");
			  
			for (AnalyticsAggregate agg : mAnalyticsAggregateList) {
				statement_upsert.bindLong(1, agg.changeset_id);
				statement_upsert.bindLong(2, agg.target_id);
				statement_upsert.bindLong(3, agg.event_type.getValue());
				statement_upsert.bindLong(4, agg.value);
				statement_upsert.bindLong(5, agg.timestamp);
				statement_upsert.executeInsert();
			}
	    }	
	}
}
