/*
 * Creates and opens a tile database at a caller-given path, with a fixed version of 1, holding one
 * tiles table that is keyed by zoom level, column and row.
 */
package com.taldatra.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for a tile database using the MBTiles table layout.
 */

public final class MySQLiteHelperTiles extends SQLiteOpenHelper {

	public MySQLiteHelperTiles(Context context, String path) {
		super(context, path, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLite honours auto_vacuum only when it is set before any table exists, so it comes
		// first.
		database.execSQL("PRAGMA auto_vacuum = 1");
		database.execSQL("PRAGMA foreign_keys = ON");

		// ON CONFLICT REPLACE makes an insert at existing coordinates overwrite the old tile.
		database.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB, " +
						"PRIMARY KEY (zoom_level, tile_column, tile_row) ON CONFLICT REPLACE);");

		database.execSQL("CREATE INDEX z  on tiles(zoom_level);");
		database.execSQL("CREATE INDEX c  on tiles(tile_column);");
		database.execSQL("CREATE INDEX r  on tiles(tile_row);");
	}

	/**
	 * The version is fixed at 1, so this is never invoked.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}
}
