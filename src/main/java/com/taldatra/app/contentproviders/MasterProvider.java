/*
 * Serves a SQLite database stored under the STORAGE_ROOT preference through a content provider
 * built on a novoda SQLite provider base class. query reads extra URI parameters that run raw SQL,
 * attach other database files under generated aliases that replace every '$' in the SQL, or join
 * sub-queries from several files with UNION ALL; any other URI goes to the base class query.
 * Insert, update and delete take their table from the URI's item directory ID, and update can
 * insert when no row matched. Static helpers map a URI's table name to the contract URIs that get
 * change notifications.
 */
package com.taldatra.app.contentproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.database.MySQLiteHelperMaster;
import com.taldatra.app.util.SP;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;
import novoda.lib.sqliteprovider.util.UriUtils;

public class MasterProvider extends SQLiteContentProviderImpl {

	public static final Object sLock = new Object();

	/**
	 * Set by resetDatabase; stays null if MySQLiteHelperMaster.getInstance throws IOException.
	 */
	public SQLiteOpenHelper myOpenHelper;

	@Override
	public boolean onCreate() {
		// Runs before super.onCreate so the helper exists before the base class starts up.
		resetDatabase();
		super.onCreate();
		return true;
	}

	@Override
	public final void resetDatabase() {
		// The storage directory must already be saved in preferences; without it the provider
		// cannot start and throws IllegalStateException.
		if (SP.getDef().contains("STORAGE_ROOT")) {
			String path = SP.getDef().getString("STORAGE_ROOT", null);
			File storage_root = new File(path, "/");
			// Creates the directory and any missing parents so the helper can place its database
			// file there.
			storage_root.mkdirs();
			try {
				this.myOpenHelper = MySQLiteHelperMaster.getInstance(storage_root);
			} catch (IOException e) {
				this.myOpenHelper = null;
			}
		} else {
			throw new IllegalStateException();
		}
		// The field is assigned first, so getDatabaseHelper already returns the new helper if the
		// base class calls it during its reset.
		super.resetDatabase();

	}

	@Override
	protected final SQLiteOpenHelper getDatabaseHelper(Context context) {
		return myOpenHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// With rawstatementsql and no rawstatementfile, the SQL runs as written. With both, the
		// file is attached first and each '$' in the SQL becomes its alias.
		String rawStatementSQL = uri.getQueryParameter("rawstatementsql");
		String rawStatementFile = uri.getQueryParameter("rawstatementfile");
		if (!TextUtils.isEmpty(rawStatementSQL)) {
			if (!TextUtils.isEmpty(rawStatementFile)) {
				if (!TextUtils.isEmpty(rawStatementFile)) {
					boolean found_attachment = false;
					String attAs = "";
					// getAttachedDbs gives (alias, path) pairs; if the same path appears more than
					// once, the last matching alias wins.
					List<Pair<String, String>> attachedDatabases = mOpenHelper
							.getReadableDatabase().getAttachedDbs();
					for (Pair<String, String> ad : attachedDatabases) {
						if (rawStatementFile.equals(ad.second)) {
							found_attachment = true;
							attAs = ad.first;
						}
					}

					if (!found_attachment) {
						// A new alias is "tbl" plus a random whole number below 10^12, e.g.
						// Math.random() = 0.5 gives "tbl500000000000".
						attAs = "tbl" + ((long) (Math.random() * 1000000000000L));
						try {
							mOpenHelper.getReadableDatabase().execSQL(
									"ATTACH '" + rawStatementFile + "' AS '"
											+ attAs + "'");
						} catch (SQLException e) {
							String sb = ("Unable to attach database "
									+ rawStatementFile
									+ " as "
									+ attAs
									+ " Skipping.");
							e.printStackTrace();
							// If the file cannot be attached, the statement is not run and the
							// caller gets null.
							return null;
						}
					}
					if ("true".equals(uri
							.getQueryParameter("rawstatementreturncursor"))) {
						// For example, "SELECT * FROM $.points" becomes "SELECT * FROM
						// tbl500000000000.points".
						String query = rawStatementSQL.replaceAll("\\$", attAs);
						Cursor ret = mOpenHelper
								.getReadableDatabase().rawQuery(query, null);
						return ret;
					} else {
						mOpenHelper.getReadableDatabase().execSQL(
								rawStatementSQL.replaceAll("\\$", attAs));
						return null;
					}
				}
			} else {
				if ("true".equals(uri
						.getQueryParameter("rawstatementreturncursor"))) {
					Cursor ret = mOpenHelper
							.getReadableDatabase().rawQuery(rawStatementSQL, null);
					return ret;
				} else {
					mOpenHelper
							.getReadableDatabase().execSQL(rawStatementSQL);
					return null;
				}
			}
		}
		// A rawquery without union parameters runs as is. Union parameters need one rawsubquery
		// per union path, matched by position; if the counts differ, the URI falls through to the
		// normal query below.
		String rawQuery = uri.getQueryParameter("rawquery");
		List<String> rawSubQueries = uri.getQueryParameters("rawsubquery");
		List<String> unions = uri.getQueryParameters("union");
		if ((unions.size() == 0) && !TextUtils.isEmpty(rawQuery)) {
			// sortOrder is appended verbatim, so it must carry its own "ORDER BY" and leading
			// space.
			String finalQuery = rawQuery
					+ ((sortOrder == null) ? "" : sortOrder);
			Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(finalQuery, null);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		} else if ((unions.size() > 0) && (rawSubQueries.size() > 0)
				&& (unions.size() == rawSubQueries.size())) {
			// When exOnly is "true", rawQuery is left out and only the sub-queries are joined.
			boolean exOnly = "true".equals(uri.getQueryParameter("exOnly"));
			StringBuilder finalQuery = new StringBuilder();
			if (!exOnly && !TextUtils.isEmpty(rawQuery)) {
				finalQuery.append(" ").append(rawQuery).append(" ");
			}
			List<Pair<String, String>> attachedDatabases = mOpenHelper.getReadableDatabase().getAttachedDbs();
			for (int i = 0; i < unions.size(); i++) {
				String dbpath = unions.get(i);
				String rawSubQuery = rawSubQueries.get(i);
				// The literal path "null" marks a sub-query that runs against the main database
				// without attaching anything.
				if (!dbpath.equals("null")) {
					// determine if attached
					String attAs = "";
					boolean found_attachment = false;
					for (Pair<String, String> ad : attachedDatabases) {
						if (dbpath.equals(ad.second)) {
							found_attachment = true;
							attAs = ad.first;
						}
					}
					if (!found_attachment) {
						attAs = "tbl"
								+ ((long) (Math.random() * 1000000000000L));
						try {
							mOpenHelper.getReadableDatabase().execSQL(
									"ATTACH '" + dbpath + "' AS '" + attAs
											+ "'");
						} catch (SQLException e) {
							e.printStackTrace();
							// A file that cannot be attached drops its sub-query and the union
							// goes on with the rest.
							continue;
						}
					}
					// Adds UNION ALL only between parts, never before the first one.
					if (finalQuery.length() > 0) {
						finalQuery.append(" UNION ALL ");
					}

					String regexSubQuery = rawSubQuery.replaceAll("\\$", attAs);
					finalQuery.append(" ").append(regexSubQuery).append(" ");
				} else {
					if (finalQuery.length() > 0) {
						finalQuery.append(" UNION ALL ");
					}
					// With unions ["null", "/a.db"] and sub-queries ["SELECT x FROM t", "SELECT x
					// FROM $.t"], the result reads "SELECT x FROM t UNION ALL SELECT x FROM
					// tblN.t".
					finalQuery.append(" ").append(rawSubQuery).append("  ");
				}
			}
			finalQuery.append((sortOrder == null) ? "" : sortOrder);
			Cursor uris = mOpenHelper.getReadableDatabase().rawQuery(finalQuery.toString(), null);
			uris.setNotificationUri(getContext().getContentResolver(), uri);
			return uris;
		}
		Cursor ret = null;
		if ((uri.getLastPathSegment() != null)
				&& uri.getLastPathSegment().equals("search_suggest_query")) {
			// Drops the search-suggestion segment so the base class sees the plain table URI.
			uri = Uri.parse(uri.toString().replace("/search_suggest_query", ""));
			// An empty search term returns null. Otherwise the term is put into each '?' of the
			// selection, with single quotes doubled, e.g. O'Neil becomes O''Neil.
			if (selectionArgs[0].length() != 0) {
				String s = selection.replace("?", selectionArgs[0].replace("'", "''"));
				ret = super.query(uri, null, s, null, sortOrder);
			}
		} else {
			try {
				// An SQLException here is swallowed and the method returns null.
				ret = super.query(uri, projection, selection, selectionArgs, sortOrder);
			} catch (SQLException e) {
			}
		}
		return ret;
	}

	public static void notifyAll(Set<Uri> uris_to_notify) {
		for (Uri uri : uris_to_notify) {
			// The false argument tells the resolver not to ask for a network sync.
			MyApplication.getInstance().getContentResolver().notifyChange(uri, null, false);
		}
	}

	public static Set<Uri> urisToNotify(Uri uri) {
		// Stays absent unless the item URI ends in a numeric segment, e.g. ".../points/42" gives
		// 42; "abc" leaves it absent.
		Optional<Long> id = Optional.absent();
		
		String root;
		if (UriUtils.isItem(uri)) {
			root = UriUtils.getItemDirID(uri);
			// as a convenience, pull out an ID (if any). This isn't true in
			// all cases,
			// but, for now, for most cases.
			String sid = uri.getLastPathSegment();
			if (!TextUtils.isEmpty(sid)) {
				try {
					id = Optional.of(Long.valueOf(sid));
				} catch (NumberFormatException nfe) {
					;
				}
			}
		}
		else
		{
			root = uri.getLastPathSegment();
		}
			
		Set<Uri> uris_to_notify = new HashSet<Uri>();
	
		// A switch on a null String would throw NullPointerException, so a null root returns the
		// empty set first.
		if (root == null)
		{
			return uris_to_notify;
		}
		
		switch(root)
		{	
			case "points":
			uris_to_notify = MasterContract.Points.URIS_TO_NOTIFY(id);
			break;
			case "users":
				uris_to_notify = MasterContract.Users.URIS_TO_NOTIFY(id);
				break;
			case "tags":
				uris_to_notify = MasterContract.Tags.URIS_TO_NOTIFY(id);
				break;
			case "sync":
				// Unlike the first three tables, these sets do not depend on the row ID.
				uris_to_notify = MasterContract.Sync.URIS_TO_NOTIFY;
				break;
			case "downloads":
				uris_to_notify = MasterContract.Downloads.URIS_TO_NOTIFY;
				break;
			case "selectors":
				uris_to_notify = MasterContract.Selectors.URIS_TO_NOTIFY;
				break;
			case "selector_map":
				uris_to_notify = MasterContract.SelectorMap.URIS_TO_NOTIFY;
				break;
			case "tracks":
				uris_to_notify = MasterContract.Tracks.URIS_TO_NOTIFY;
				break;
			case "resources":
				uris_to_notify = MasterContract.Resources.URIS_TO_NOTIFY;
				break;
			case "resource_map":
				uris_to_notify = MasterContract.ResourceMap.URIS_TO_NOTIFY;
				break;
			case "mileages":
				uris_to_notify = MasterContract.Mileages.URIS_TO_NOTIFY;
				break;
			// A table name not listed here gives an empty set, so nothing gets notified.
			default:
				break;
		}
		
		return uris_to_notify;
	}
	
	/**
	 * Maps the table name to the contract's CONTENT_URI without a row ID; a null root or an
	 * unlisted table returns null.
	 */
	public static Uri urisWithoutIdToNotify(Uri uri) {
		
		String root;
		if (UriUtils.isItem(uri)) {
			root = UriUtils.getItemDirID(uri);
		}
		else
		{
			root = uri.getLastPathSegment();
		}
			
		Uri uri_to_notify = null;
	
		if (root == null)
		{
			return uri_to_notify;
		}
		
		switch(root)
		{	
			case "points":
				uri_to_notify = MasterContract.Points.CONTENT_URI;
				break;
		
			case "users":
				uri_to_notify = MasterContract.Users.CONTENT_URI;
				break;
			
			case "tracks":
				uri_to_notify = MasterContract.Tracks.CONTENT_URI;
				break;
				
			case "crumbs":
				uri_to_notify = MasterContract.Crumbs.CONTENT_URI;
				break;
				
			case "crumbs_map":
				uri_to_notify = MasterContract.CrumbsMap.CONTENT_URI;
				break;
				
			case "votes":
				uri_to_notify = MasterContract.Votes.CONTENT_URI;
				break;
				
			case "resources":
				uri_to_notify = MasterContract.Resources.CONTENT_URI;
				break;
				
			case "resource_map":
				uri_to_notify = MasterContract.ResourceMap.CONTENT_URI;
				break;
				
			default:
				break;
		}
		
		return uri_to_notify;
	}

	@Override
	protected final Uri insertInTransaction(Uri uri, ContentValues values) {
		// Copies the values so the caller's object is not changed; null becomes an empty set of
		// values.
		ContentValues insertValues = (values != null) ? new ContentValues(
				values) : new ContentValues();
		String table = UriUtils.getItemDirID(uri);

		long rowId = mOpenHelper.getWritableDatabase().insert(table, null, insertValues);

		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in /-1.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	protected final int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		ContentValues insertValues = (values != null) ? new ContentValues(
				values) : new ContentValues();

		int ct = mOpenHelper.getWritableDatabase().update(
				UriUtils.getItemDirID(uri), insertValues, selection,
				selectionArgs);
		// When no row matched and the upsert parameter is "true" (any case) or "1", the same
		// values are inserted into the same table.
		if (ct <= 0) {
			String ups = uri.getQueryParameter("upsert");
			boolean upsert = (ups != null) ? (ups.toLowerCase(Locale.US)
					.equals("true") || ups.equals("1")) : false;
			if (upsert) {
				mOpenHelper
						.getWritableDatabase()
						.insert(UriUtils.getItemDirID(uri), null,
								insertValues);
				// The count goes from 0 to 1 after the insert.
				ct++;
			}
		}

		return ct;
	}

	@Override
	protected final int deleteInTransaction(Uri uri, String where,
			String[] selectionArgs) {

		// Returns the number of deleted rows from the table named by the URI's item directory ID.
		int ct = mOpenHelper.getWritableDatabase().delete(
				UriUtils.getItemDirID(uri), where, selectionArgs);

		return ct;
	}

	// simple getters/setters
	public final SQLiteDatabase getDatabase() {
		// Uses the helper set by resetDatabase, not the one held by the base class.
		return this.myOpenHelper.getWritableDatabase();
	}
}
