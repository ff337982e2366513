/*
 * Stores a track's Path and its ordered points as content-provider operations, and loads them
 * back. write gives a new path a proxy id and queues rows for paths, paths_map, path_points and
 * path_points_map. It also records the bounding box of the points in the four bound fields. read
 * finds the path mapped to a track version and, on request, loads its points in stored order. Both
 * methods assign mPath, the state they share.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Path;
import com.taldatra.hamp.type.PathPoint;

import java.util.ArrayList;

final class PathWrapper {

	Path mPath = null;
	
	/**
	 * Bounds use the same units as the points' late6 and lone6. They stay 0 until write handles a
	 * path whose point list is set.
	 */
	int mSwlate6 = 0;
	int mSwlone6 = 0;
	int mNelate6 = 0;
	int mNelone6 = 0;

// ctor

	PathWrapper() {}
	
	PathWrapper( Path path ) {
		this.mPath = path;
	}

// serialization

	public final PathWrapper write(ArrayList<ContentProviderOperation> oplist, long track_id, long track_version) throws SQLException {

		if ( null != this.mPath ) {

// path

			long dirty = 0;
			// A path with no id, or with id 0, counts as new. It gets a proxy id, version 1 and
			// dirty=1, and the id is written back into mPath so the map rows below use it.
			if ( !this.mPath.isSetId() || 0 == this.mPath.id ) {
				this.mPath.setId(ProxyIDWrapper.getInstance().getNewProxyID());
				this.mPath.setVersion(1);
				dirty = 1;
			}
			ContentValues cv = new ContentValues();
			cv.put("id", this.mPath.id);
			cv.put("version", this.mPath.version);
			cv.put("changeset_id", this.mPath.changeset_id);
			cv.put("owner_id", this.mPath.owner_id);
			cv.put("deleted", this.mPath.deleted);
			
			// new paths have dirty=1, existing ones dirty=0
			cv.put("dirty", dirty);
	
			ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(MasterContract.Paths.CONTENT_URI).withValues(cv);
			oplist.add(cpo.build());
	
	
// paths_map


			cv = new ContentValues();
			
			cv.put("track_id", track_id);
			cv.put("track_version", track_version);
			
			cv.put("path_id", this.mPath.id);
			cv.put("path_version", this.mPath.version);
			
			cv.put("dirty", 0);
	
			// Links the track version to the path version, and read finds the path through this
			// table.
			cpo = ContentProviderOperation.newInsert( MasterContract.PathsMap.CONTENT_URI).withValues(cv);
			oplist.add(cpo.build());
			
// pathcrumbs

			if ( this.mPath.isSetPathpoints() ) {
				long proxyId;
				// Incremented before use, so the first point gets sequence_id 1. read orders
				// points by this value.
				long sequence_id = 0;
	
				MyLatLngBounds.Builder llbb = new MyLatLngBounds.Builder();
	
				// Old point links of this path version are queued for deletion before the new
				// ones. Rewriting a path therefore replaces its point list instead of adding to
				// it. The point rows themselves are not deleted.
				cpo = ContentProviderOperation.newDelete(MasterContract.PathPointsMap.CONTENT_URI)
					.withSelection(
						"path_id=? AND "+
						"path_version=?",
							new String[]{ String.valueOf(this.mPath.id), String.valueOf(this.mPath.version) } );
				oplist.add(cpo.build());
	
				if ( this.mPath.getPathpointsSize() > 0 ) {
					
// pathcrumbs and pathcrumbmap

					proxyId = ProxyIDWrapper.getInstance().getNewProxyID();
					for ( final PathPoint pp : this.mPath.pathpoints ) {
						sequence_id++;
						if ( !pp.isSetId() || 0 == pp.id ) {
							pp.setId(proxyId--);
							pp.setVersion();
						}
					
						// expand bounds
						llbb.include(pp.late6, pp.lone6);
	
						cv = new ContentValues();
						
						cv.put("id", pp.id);
						cv.put("version", pp.version);
						
						cv.put("late6", pp.late6);
						cv.put("lone6", pp.lone6);
						cv.put("eleme2", pp.eleme2);
						cv.put("mainlinemileagee5", pp.mainlinemileagee5);
						cv.put("zlfo", pp.zlfo);
	
						cpo = ContentProviderOperation.newInsert(MasterContract.PathPoints.CONTENT_URI).withValues(cv);
						oplist.add(cpo.build());
	
						cv = new ContentValues();
							
						cv.put("path_id", this.mPath.id);
						cv.put("path_version", this.mPath.version);
							
						cv.put("pp_id", pp.id);
						cv.put("pp_version", pp.version);
							
						cv.put("sequence_id", sequence_id);
	
						cpo = ContentProviderOperation.newInsert(MasterContract.PathPointsMap.CONTENT_URI).withValues(cv);
						oplist.add(cpo.build());
	
					}
				}
				// If the point list is set but empty, nothing was included and the builder returns
				// its start values. That gives Integer.MAX_VALUE for the southwest edges and
				// Integer.MIN_VALUE for the northeast ones.
				MyLatLngBounds myllb = llbb.build();
				this.mSwlate6 = myllb.southwestlate6;
				this.mSwlone6 = myllb.southwestlone6;
				this.mNelate6 = myllb.northeastlate6;
				this.mNelone6 = myllb.northeastlone6;				
			}			
		}
		// Returns this so the caller can read the bound fields right after the call.
		return this;
	}

	/**
	 * Resets mPath and then fills it from the provider. Returns null when no path is mapped to the
	 * track version.
	 */
	public final Path read(long track_id, long track_version, boolean withAllCrumbs) throws SQLException {
		
		this.mPath = null;
		
		long path_id, path_version, path_changeset_id, path_owner_id, path_deleted;
		String rawQ;

		// get path
	rawQ = "SELECT p.id, p.version, p.changeset_id, p.owner_id, p.deleted " +
			"FROM paths_map m " +
			"LEFT JOIN paths p ON (m.path_id=p.id AND m.path_version=p.version) " +
			" WHERE m.track_id=" + track_id + " AND m.track_version=" + track_version + " LIMIT 1";
		// The SQL travels in a rawquery URI parameter for the provider to run, with the ids joined
		// into the text as numbers. LIMIT 1 keeps only the first mapped path.
		try ( Cursor c = MyApplication.getInstance().getContentResolver().query(
			MasterContract.BASE_CONTENT_URI.buildUpon()
			.appendQueryParameter("rawquery", rawQ)
			.build(), null, null, null, null
			) )
		{
			if ( null == c || 0 == c.getCount() || !c.moveToFirst() ) return this.mPath;
				path_id = c.getLong(c.getColumnIndexOrThrow("id"));
				path_version = c.getLong(c.getColumnIndexOrThrow("version"));
				path_changeset_id = c.getLong(c.getColumnIndexOrThrow("changeset_id"));
				path_owner_id = c.getLong(c.getColumnIndexOrThrow("owner_id"));
				path_deleted = c.getLong(c.getColumnIndexOrThrow("deleted"));
				final Path p = new Path()
					.setId(path_id)
					.setVersion(path_version)
					.setChangeset_id(path_changeset_id)
					.setOwner_id(path_owner_id);
				// deleted is set on the field directly, so its is-set flag must be marked by hand.
				p.deleted = path_deleted;
				p.setDeletedIsSet(true);
				this.mPath = p;
		}

		// Without withAllCrumbs, only the path header fields are returned.
		if ( !withAllCrumbs || null == this.mPath ) return this.mPath;
		
		// get pathpointsmap
		rawQ = "SELECT late6, lone6, eleme2, mainlinemileagee5, zlfo " +
			"FROM path_points_map ppm " +
			"LEFT JOIN path_points ON (ppm.pp_id=path_points.id AND ppm.pp_version=path_points.version) " +
			"WHERE ppm.path_id=" + path_id + " AND ppm.path_version=" + path_version + " " +
			"ORDER BY ppm.sequence_id ASC";
		try ( Cursor c = MyApplication.getInstance().getContentResolver().query(
			MasterContract.BASE_CONTENT_URI.buildUpon()
			.appendQueryParameter("rawquery", rawQ)
			.build(), null, null, null, null
			) )
		{
			// When the path has no point links, pathpoints keeps whatever the new Path started
			// with.
			if ( null == c || 0 == c.getCount() ) return this.mPath;

			this.mPath.pathpoints = new ArrayList<PathPoint>();
	
			while (c.moveToNext()) {
				// Only coordinates, elevation, mileage and zlfo are read. Point ids and versions
				// are not loaded.
				final PathPoint pp = new PathPoint()
					.setLate6(c.getInt(c.getColumnIndexOrThrow("late6")))
					.setLone6(c.getInt(c.getColumnIndexOrThrow("lone6")))
					.setEleme2(c.getInt(c.getColumnIndexOrThrow("eleme2")))
					.setMainlinemileagee5(c.getInt(c.getColumnIndexOrThrow("mainlinemileagee5")))
					.setZlfo(c.getInt(c.getColumnIndexOrThrow("zlfo")));
				this.mPath.addToPathpoints(pp);
			}
		}
		return this.mPath;
	}

}
