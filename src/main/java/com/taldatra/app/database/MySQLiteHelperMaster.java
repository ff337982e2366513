/*
 * Opens the app's main database file, Data.hb, in the directory passed to getInstance, and then
 * runs one-time data conversions on it. The constructor passes a schema version taken from the
 * migrations asset folder. It then opens the database for writing, which routes a new or outdated
 * file through onCreate, where the migration scripts run and stale preferences are cleared. Only
 * after that does onInternalUpgrade run its three blocks: it rewrites the saved map layer list,
 * renames tag keys and values inside a transaction, and exports image blobs to files under the
 * storage root. Each block is guarded by a boolean preference flag, which it sets once its work
 * has succeeded.
 */
package com.taldatra.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import novoda.lib.sqliteprovider.migration.Migrations;
import novoda.lib.sqliteprovider.sqlite.ExtendedSQLiteOpenHelper;

/**
 * Singleton SQLite database class.
 */

public final class MySQLiteHelperMaster extends ExtendedSQLiteOpenHelper {
	/**
	 * Cached single instance; the path given on the first getInstance call fixes the database
	 * location for the life of the process.
	 */
	private static MySQLiteHelperMaster sInstance = null;

	/**
	 * Later calls return the cached instance and ignore their path argument.
	 */
	public static MySQLiteHelperMaster getInstance(File path) throws IOException {
		if (sInstance == null) {
			sInstance = new MySQLiteHelperMaster(path);
		}
		return sInstance;
	}

	private MySQLiteHelperMaster(File path) throws IOException {
		super(MyApplication.getInstance(), new File(path, "Data.hb").toString(), Migrations.getVersion(MyApplication.getInstance().getAssets(), "migrations"));

		// Opening the database here makes onCreate or onUpgrade finish before onInternalUpgrade,
		// so the conversions below run against the migrated schema.
		SQLiteDatabase db = this.getWritableDatabase();

		this.onInternalUpgrade(db);
	}

	/**
	 * The three blocks are independent. The photo block sets its flag only on full success, so
	 * running out of space or hitting an exception leaves it to be retried the next time the
	 * helper is constructed.
	 */
	private void onInternalUpgrade(SQLiteDatabase db) {
		/**
		 * Operations done in this method are done only once for a user on
		 * upgrade to a new app version.
		 */
		//convert the saved layer list from deprecated format to new, and re-save.
		if (!SP.getDef().getBoolean("OFFLINE_MAP_FORMAT_MODIFIED", false)) {
			List<MapLayer> layers = SP.getDef().getMapLayerListDeprecated();
			// The converted list and the done flag go into one editor, so both are written
			// together.
			SP.getDef().edit().putMapLayerList(layers).putBoolean("OFFLINE_MAP_FORMAT_MODIFIED", true).apply();
		}

		if (!SP.getDef().getBoolean("TAGS_TRANSLATED", false)) {
			//rename the tag keys and values of the offline database from the old attribute names to the new ones.
			List<Pair<Attribute, Boolean> > translatedAttributes = Attributes.getInstance().getAttributeList();
			// Each rename and key shortening shares one transaction, and nothing is kept unless
			// setTransactionSuccessful is reached before endTransaction.
			try {
				db.beginTransaction();
				for (Pair<Attribute, Boolean> attributePair : translatedAttributes) {
					// Only attributes whose paired Boolean is true are renamed; the rest keep
					// their old names.
					if (attributePair.second) {
						String oldK = attributePair.first.mOldK,
								newK = attributePair.first.mNewK;
						String oldV = attributePair.first.mOldV,
								newV = attributePair.first.mNewV;
						final String POINTS_SPECIAL_SQL_STRING_KEEP_0 =
								"UPDATE tags SET k=?, v=? WHERE k=? AND v=?";
						// Stored values carry a ":0" or ":1" suffix, which both updates keep. For
						// example, with oldV "gate" and newV "door", the value "gate:1" becomes
						// "door:1", while a bare "gate" matches neither update.
						db.execSQL(POINTS_SPECIAL_SQL_STRING_KEEP_0, new Object[]{newK, newV + ":0", oldK, oldV + ":0"});
						final String POINTS_SPECIAL_SQL_STRING_KEEP_1 =
								"UPDATE tags SET k=?, v=? WHERE k=? AND v=?";
						db.execSQL(POINTS_SPECIAL_SQL_STRING_KEEP_1, new Object[]{newK, newV + ":1", oldK, oldV + ":1"});
					}
				}
				//shorten some tag keys
				String allLowerCaseString = "UPDATE tags SET k='jx' WHERE k='junction'";
				db.execSQL(allLowerCaseString);
				allLowerCaseString = "UPDATE tags SET k='ta' WHERE k='town_access'";
				db.execSQL(allLowerCaseString);
				allLowerCaseString = "UPDATE tags SET k='td' WHERE k='town_access_directions'";
				db.execSQL(allLowerCaseString);
				db.setTransactionSuccessful();
				//make sure this one ONLY gets executed once.
				SP.getDef().edit().putBoolean("TAGS_TRANSLATED", true).commit();
				Attributes.getInstance().reLoadAttributes();
			} finally {
				db.endTransaction();
			}
		}

		if (!SP.getDef().getBoolean("PHOTOS_MIGRATED_OUT_OF_SQLITE", false)) {
			/**
			 * Migrate photos out of sqlite into the filesystem.
			 */

			String root = Mounts.getRoot();
			long avail = Mounts.getBytesAvailableOnMount(root);
			long used = Mounts.getUsedSpace(root);
			// This proceeds only if free space on the mount exceeds the bytes already under the
			// root. For example, 2 GB free against 500 MB used goes ahead; otherwise the flag
			// stays unset.
			if (avail > used) {
				try {

					class ResFile {
						long id;
						long version;
					}

					// Ids and versions are collected first and the cursor is closed before any
					// blob is read, so each blob is later fetched on its own.
					List<ResFile> resFiles = new ArrayList<>();
					final String resFileString = "SELECT id, version FROM resources WHERE (mime='image/png' OR mime='image/gif' OR mime='image/jpeg') AND deleted=0";
					Cursor cursor = db.rawQuery(resFileString, null);
					try {
						if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
							do {
								long resource_id = cursor.getLong(
										cursor.getColumnIndexOrThrow("id"));
								long resource_version = cursor.getLong(
										cursor.getColumnIndexOrThrow("version"));
								ResFile rf = new ResFile();
								rf.id = resource_id;
								rf.version = resource_version;
								resFiles.add(rf);
							} while (cursor.moveToNext());
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}

					// Empty .nomedia marker files are created in both resources and
					// resources_preview, and each directory is created first.
					File rem = new File(new File(root, "/resources/"), ".nomedia");
					new File(new File(root, "/resources/"), ".").getAbsoluteFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(rem);
					outputStream.write(new byte[0]);
					outputStream.close();

					File rem2 = new File(new File(root, "/resources_preview/"), ".nomedia");
					new File(new File(root, "/resources_preview/"), ".").getAbsoluteFile().mkdirs();
					FileOutputStream outputStream2 = new FileOutputStream(rem2);
					outputStream2.write(new byte[0]);
					outputStream2.close();

					for (ResFile rf : resFiles) {

						String resString = "SELECT data, preview FROM resources WHERE id=" +
								rf.id + " AND version=" + rf.version;

						Cursor cursor2 = db.rawQuery(resString, null);
						try {

							if (cursor2 != null && !cursor2.isClosed() && cursor2.moveToFirst()) {
								if (!cursor2.isNull(cursor2.getColumnIndexOrThrow("data"))) {
									byte[] photo = cursor2.getBlob(
											cursor2.getColumnIndexOrThrow("data"));

									// The file name is the id and version; for example, id 42 at
									// version 3 becomes resources/42.3.hb, and its preview takes
									// the same name under resources_preview.
									File f = new File(new File(root, "/resources/"), rf.id + "." + rf.version + ".hb");
									new File(new File(root, "/resources/"), ".").getAbsoluteFile().mkdirs();
									FileOutputStream outputStream3 = new FileOutputStream(f);
									outputStream3.write(photo);
									outputStream3.close();
								}

								if (!cursor2.isNull(cursor2.getColumnIndexOrThrow("preview"))) {
									byte[] thumb = cursor2.getBlob(
											cursor2.getColumnIndexOrThrow("preview"));

									File f = new File(new File(root, "/resources_preview/"), rf.id + "." + rf.version + ".hb");
									new File(new File(root, "/resources_preview/"), ".").getAbsoluteFile().mkdirs();
									FileOutputStream outputStream4 = new FileOutputStream(f);
									outputStream4.write(thumb);
									outputStream4.close();
								}
							}
						} finally {
							if (cursor2 != null)
								cursor2.close();
						}
					}

					// The blobs are cleared only after every export has been written, and this
					// update covers all image rows, including those marked deleted.
					final String updateString = "UPDATE resources SET preview=NULL, data=NULL WHERE (mime='image/png' OR mime='image/gif' OR mime='image/jpeg')";
					db.execSQL(updateString);

					SP.getDef().edit().putBoolean("PHOTOS_MIGRATED_OUT_OF_SQLITE", true).apply();
				} catch (Exception e) {
					String e_string = "Exception: " + e.toString();
					File[] files = new File(new File(root, "/resources/"), ".").getAbsoluteFile().listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return (filename.endsWith(".jpg") || filename.endsWith(".gif") || filename.endsWith(".png"));
						}
					});

					if (files != null) {
						for (File file : files) {
							if (!file.isDirectory()) {
								file.delete();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys = ON");
		// This threshold is checked before the migrations run, so it sees the version the database
		// had on opening.
		if (db.getVersion() <= 35) {
			SP.getDef().edit().remove("LAST_ME_LOCATION_ACCURACY").apply();
		}
		try {
			// When a migration reports that it changed something, the stored changeset high-water
			// mark is reset to zero.
			boolean migrationDidSomething = Migrations.migrate(db, MyApplication.getInstance().getAssets(), "migrations");
			if (migrationDidSomething) {
				SP.getDef().edit()
						.putLong("selector_changeset_id_hwm", 0L)
						.apply();
			}
		} catch (IOException e) {
			String mess = e.toString();
		}
		// This check runs after the migration attempt, even when that attempt threw an
		// IOException.
		if (db.getVersion() <= 30) {
			SP.getDef().edit()
					.remove("LAST_ME_LOCATION_ACCURACY")
					.remove("POINTS_LISTVIEW_POS_ID")
					.remove("DETAIL_TRACK_LISTVIEW_POS_ID")
					.remove("TRACKS_LISTVIEW_POS_ID")
					.remove("FEED_LISTVIEW_POS_ID")
					.remove("SYNC_LISTVIEW_POS_ID")
					.commit();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Upgrades take the same path as creation, so the migration runner and the preference
		// cleanup serve both.
		onCreate(sqLiteDatabase);
	}
}
