/*
 * Looks up, on a background thread, up to three nearest tagged points on each side of the object
 * shown in a bottom sheet, measured along the currently selected trail. The tag key, and
 * optionally an exact tag value, are fixed at construction. Without a value, tags whose value ends
 * in ':1' match instead. loadInBackground runs an ahead query and a behind query through
 * loadPoints, which picks the value or no-value SQL variant, binds parameters in placeholder order
 * and turns each row into a Point carrying one Mileage. Both lists are then packaged into an
 * InfoSnippetNextObjectData.
 */
package com.taldatra.app.loaders.infosnippets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.loaders.ThreadPoolAsyncTaskLoader;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

import java.util.ArrayList;
import java.util.List;

public final class InfoSnippetNextObjectLoader extends ThreadPoolAsyncTaskLoader {

	/**
	 * Source of the displayed object's id, read when loading starts.
	 */
	protected MyBottomSheetPageBase mBottomSheetPageBase;
	private final String mK;
	/**
	 * Present only when built with the four-argument constructor; it selects the exact-value SQL
	 * and adds one bound parameter.
	 */
	private final Optional<String> mV;

	public InfoSnippetNextObjectLoader(Context context,
			MyBottomSheetPageBase bottomSheetPageBase, String k, String v) {
		super(context);
		mBottomSheetPageBase = bottomSheetPageBase;
		mK = k;
		// Guava's Optional.of rejects null with a NullPointerException, so a missing value must go
		// through the three-argument constructor instead.
		mV = Optional.of(v);
	}

	public InfoSnippetNextObjectLoader(Context context,
			MyBottomSheetPageBase bottomSheetPageBase, String k) {
		super(context);
		mBottomSheetPageBase = bottomSheetPageBase;
		mK = k;
		mV = Optional.absent();
	}

	@Override()
	public final Object loadInBackground() {
		// Trail used as selector_id in every query; falls back to 3 when the preference is unset.
		final long currentlySelectedTrail = SP.getDef().getLong("SELECTED_TRAIL", 3L);
		// Ahead means point mileage minus target mileage is positive; rows are sorted smallest
		// first and capped at three. Each query keeps only the highest version per point id,
		// requires a matching tag row on that version, and requires a selector_map entry for the
		// trail.
		List<Point> ahead = loadPoints("SELECT pmax.id, pmax.name, (m.mileagee5-mtgt.mileagee5) distance, m.milesfromtraile5 milesfromtraile5 " +
				"FROM     " +
				"    (SELECT id, MAX(version) version, name " +
				"FROM points " +
				"GROUP BY id " + 
				"HAVING deleted=0 AND EXISTS " +
				"(SELECT * FROM TAGS " +
				"WHERE target_id=points.id AND target_version=points.version AND k=? AND v LIKE '%:1' )) pmax " +
				"LEFT JOIN (SELECT mileagee5, MAX(target_version) FROM mileages WHERE target_id=? AND isExtraTrack=0 AND selector_id=? GROUP BY target_id) mtgt " + 
				"LEFT JOIN mileages m ON (m.target_id=pmax.id AND m.target_version=pmax.version AND m.isExtraTrack=0 AND m.selector_id=?) " +
				"WHERE EXISTS (SELECT * FROM selector_map WHERE target_id=pmax.id AND target_version=pmax.version AND selector_id=?) " +
				"AND m.mileagee5 IS NOT NULL AND (m.mileagee5 - mtgt.mileagee5) > 0 " +
				"ORDER BY (m.mileagee5 - mtgt.mileagee5) ASC LIMIT 3; ",
		"SELECT pmax.id, pmax.name, (m.mileagee5-mtgt.mileagee5) distance, m.milesfromtraile5 milesfromtraile5 " +
				"FROM     " +
				"    (SELECT id, MAX(version) version, name " +
				"FROM points " +
				"GROUP BY id " + 
				"HAVING deleted=0 AND EXISTS " +
				"(SELECT * FROM TAGS " +
				"WHERE target_id=points.id AND target_version=points.version AND k=? AND v=? )) pmax " +
				"LEFT JOIN (SELECT mileagee5, MAX(target_version) FROM mileages WHERE target_id=? AND isExtraTrack=0 AND selector_id=? GROUP BY target_id) mtgt " + 
				"LEFT JOIN mileages m ON (m.target_id=pmax.id AND m.target_version=pmax.version AND m.isExtraTrack=0 AND m.selector_id=?) " +
				"WHERE EXISTS (SELECT * FROM selector_map WHERE target_id=pmax.id AND target_version=pmax.version AND selector_id=?) " +
				"AND m.mileagee5 IS NOT NULL AND (m.mileagee5 - mtgt.mileagee5) > 0 " +
				"ORDER BY (m.mileagee5 - mtgt.mileagee5) ASC LIMIT 3; ",
				mBottomSheetPageBase.displayedId(), currentlySelectedTrail
		);
		// Behind reverses the comparison, but the selected distance column is still point minus
		// target, so these rows carry negative values: a target at 500000 and a point at 450000
		// yield -50000.
		List<Point> behind = loadPoints("SELECT pmax.id, pmax.name, (m.mileagee5-mtgt.mileagee5) distance, m.milesfromtraile5 milesfromtraile5 " +
				"FROM     " +
				"    (SELECT id, MAX(version) version, name " +
				"FROM points " +
				"GROUP BY id " + 
				"HAVING deleted=0 AND EXISTS " +
				"(SELECT * FROM TAGS " +
				"WHERE target_id=points.id AND target_version=points.version AND k=? AND v LIKE '%:1' )) pmax " +
				"LEFT JOIN (SELECT mileagee5, MAX(target_version) FROM mileages WHERE target_id=? AND isExtraTrack=0 AND selector_id=? GROUP BY target_id) mtgt " + 
				"LEFT JOIN mileages m ON (m.target_id=pmax.id AND m.target_version=pmax.version AND m.isExtraTrack=0 AND m.selector_id=?) " +
				"WHERE EXISTS (SELECT * FROM selector_map WHERE target_id=pmax.id AND target_version=pmax.version AND selector_id=?) " +
				"AND m.mileagee5 IS NOT NULL AND (mtgt.mileagee5 - m.mileagee5) > 0 " +
				"ORDER BY (mtgt.mileagee5 - m.mileagee5) ASC LIMIT 3; ",
		"SELECT pmax.id, pmax.name, (m.mileagee5-mtgt.mileagee5) distance, m.milesfromtraile5 milesfromtraile5 " +
				"FROM     " +
				"    (SELECT id, MAX(version) version, name " +
				"FROM points " +
				"GROUP BY id " + 
				"HAVING deleted=0 AND EXISTS " +
				"(SELECT * FROM TAGS " +
				"WHERE target_id=points.id AND target_version=points.version AND k=? AND v=? )) pmax " +
				"LEFT JOIN (SELECT mileagee5, MAX(target_version) FROM mileages WHERE target_id=? AND isExtraTrack=0 AND selector_id=? GROUP BY target_id) mtgt " + 
				"LEFT JOIN mileages m ON (m.target_id=pmax.id AND m.target_version=pmax.version AND m.isExtraTrack=0 AND m.selector_id=?) " +
				"WHERE EXISTS (SELECT * FROM selector_map WHERE target_id=pmax.id AND target_version=pmax.version AND selector_id=?) " +
				"AND m.mileagee5 IS NOT NULL AND (mtgt.mileagee5 - m.mileagee5) > 0 " +
				"ORDER BY (mtgt.mileagee5 - m.mileagee5) ASC LIMIT 3; ",
				mBottomSheetPageBase.displayedId(), currentlySelectedTrail
		);
		
		return new InfoSnippetNextObjectData(ahead, behind);
	}

	/**
	 * The first SQL string is used when no tag value was given, the second when one was; id is the
	 * target object and selectorId the trail.
	 */
	private List<Point> loadPoints(final String noValQueryStr, final String valQueryStr, long id, long selectorId) {
		// Reaches the provider's own SQLite helper directly in this process rather than going
		// through content URIs.
		final SQLiteDatabase sql = ((MasterProvider)MyApplication.getInstance().getContentResolver().acquireContentProviderClient(
				Constants.AUTHORITY_MASTER
		).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
		
		final List<Point> lPoints = new ArrayList<Point>();
		final String queryStr = mV.isPresent() ? valQueryStr : noValQueryStr;
		// Order must match the placeholders: key, optional value, target id, then the trail three
		// times, for the target mileage, the point mileage join and the selector_map check. The
		// no-value array has five entries, the other six.
		final String[] params = mV.isPresent() ?
						new String[]{ mK, mV.get(), String.valueOf(id), String.valueOf(selectorId), String.valueOf(selectorId), String.valueOf(selectorId) } :
						new String[]{ mK, String.valueOf(id), String.valueOf(selectorId), String.valueOf(selectorId), String.valueOf(selectorId) };
		// try-with-resources closes the cursor even if a column lookup throws.
		try(Cursor cursor = sql.rawQuery(queryStr, params)) {
	    	// An empty result skips the loop and returns an empty list.
	    	if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
	    		do {
	    			final long lId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
	    			final String lName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
	    			final int lDistance = cursor.getInt(cursor.getColumnIndexOrThrow("distance"));
	    			final int lMilesFromTraile5 = cursor.getInt(cursor.getColumnIndexOrThrow("milesfromtraile5"));
	    			final Point lPoint = new Point().setId(lId);
	    			lPoint.name = lName;
	    			// The signed distance, not the point's absolute mileage, is stored as this
	    			// Mileage's mileagee5 value.
	    			final Mileage lMileage = new Mileage().setMileagee5(lDistance).setMilesfromtraile5(lMilesFromTraile5);
	    			lPoint.addToMileages(lMileage);
	    			lPoints.add(lPoint);
	        	} while (cursor.moveToNext());
	    	}
		}
		return lPoints;
	}
}
