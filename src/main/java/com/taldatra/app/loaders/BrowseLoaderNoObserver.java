/*
 * Builds the browse list query that merges tracks, towns, other users, the current user and points
 * of the selected trail into one result. The constructor escapes the name filter once and stores
 * it. constructSpecifiedQuery hands that filter, with the caller's selection, HAVING clause, sort,
 * limit and offset, to the static builder. The builder reads trail, user and location values from
 * SP preferences on every call and packs the SQL strings and an ORDER BY clause into a
 * SpecifiedQuery. When a cursor arrives, cursorChanged caches column indexes and the active custom
 * attribute filter set.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterHelper;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Datatype;

import java.util.Collection;

public class BrowseLoaderNoObserver extends SmartCursorLoader {

	/**
	 * Index of the ks column, the tag keys joined with the ASCII unit separator; it is -1 until
	 * cursorChanged runs, or when the cursor lacks the column.
	 */
	protected int mColK = -1;
	/**
	 * Index of the vs column, the tag values joined the same way as ks; it is -1 under the same
	 * conditions as mColK.
	 */
	protected int mColV = -1;
	/**
	 * Index of datasetType, the Datatype value that says which kind of record a row holds; the
	 * user subquery and the me subquery both emit USER.
	 */
	protected int mColDataset_type = -1;


	/**
	 * Active set of the custom attribute filters.
	 */
	protected Collection<Integer> mTagCollection;
	
	/**
	 * Escaped once here, so the static builder inserts it into LIKE patterns without escaping it
	 * again.
	 */
	private final String mNameFilter;
	
	public BrowseLoaderNoObserver(String extraHaving, String namefilter, SortEnum sort_type, int limit) {
		super(null, extraHaving, sort_type, 50, 0);
		mNameFilter = Utils.escapeForSql(namefilter);
	}

	@Override
	protected final void cursorChanged(Cursor cursor) {
		// getColumnIndex yields -1 instead of failing, so a cursor without ks or vs is accepted,
		// while a missing datasetType column throws IllegalArgumentException.
		mColK = cursor.getColumnIndex("ks");
		mColV = cursor.getColumnIndex("vs");
		mColDataset_type = cursor.getColumnIndexOrThrow("datasetType");
		// Re-read on each cursor change, so the active attribute filter set matches the
		// preferences at the time the data arrived.
		mTagCollection = SP.getDef().getCustomAttributeFilters().getActiveSet();
	}

	/**
	 * namefilter must already be SQL-escaped because it is spliced into LIKE patterns verbatim,
	 * and selection and having are spliced in as raw SQL. Every subquery projects the same 33
	 * columns in the same order, from datasetType to extratrackname, so a new column has to be
	 * added to all five at the same position.
	 */
	public static MasterHelper.SpecifiedQuery constructSpecifiedQueryStatic(String selection, String having, String namefilter, SortEnum sort_type, int limit, int offset) {

		// Selected trail id, 3 when the preference is unset; track, town and point rows must have
		// a selector_map entry for it, and the mileages joins are limited to it.
		final long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);

		// Tracks: the inner subquery keeps one row per id at its highest version, and SQLite fills
		// the bare columns from that row, so deleted=0 tests the latest version. Tags are
		// flattened into ks and vs with group_concat, and the bounding box comes from the sw and
		// ne columns. HAVING keeps only tracks mapped to the selected trail and, when namefilter
		// is given, requires it in the name or description.
		final String rawTrackQuery =
			"SELECT " + Datatype.TRACK.value + " datasetType, t.id id, t.id _id, t.version version, t.name name, t.description description, NULL displayname, NULL tm, NULL late6, NULL lone6, NULL eleme2, NULL accuracym, t.swlate6, t.swlone6, t.nelate6, t.nelone6, group_concat(tags.k,\"\u001f\") ks, group_concat(tags.v,\"\u001f\") vs, NULL parent_id, NULL children, NULL child_ksvs, NULL tsize, NULL preview, NULL preview_version, NULL maintrackid,  NULL mainmileagee5,  NULL mainmilesfromtraile5,  NULL mainbearingfromtraile6, NULL extratrackid, NULL extramileagee5, NULL extramilesfromtraile5, NULL extrabearingfromtraile6, NULL extratrackname"
			+ " FROM (SELECT id, MAX(version) version, changeset_id, owner_id, name, description, swlate6, swlone6, nelate6, nelone6, deleted, dirty FROM tracks GROUP BY id HAVING deleted=0) t"
			+ " LEFT JOIN (SELECT node_id, sequence_id FROM relation_members  LEFT JOIN  (SELECT id, MAX(version) version FROM relations   LEFT JOIN selector_map SM ON (SM.target_id=relations.id AND SM.target_version=relations.version)   LEFT JOIN tags ON (tags.target_id=relations.id AND tags.target_version=relations.version)   WHERE SM.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) + "   AND tags.k='type' AND tags.v='path' GROUP BY relations.id) rels  ON (relation_members.relation_id=rels.id AND relation_members.relation_version=rels.version) ) RM ON ( t.id=RM.node_id )"
			+ " LEFT JOIN tags ON (tags.target_id=t.id AND tags.target_version=t.version) LEFT JOIN resource_map ON ( resource_map.target_id = t.id AND resource_map.target_version = t.version ) LEFT JOIN resources ON ( resource_map.resource_id = resources.id AND resource_map.resource_version = resources.version )"
			+ " LEFT JOIN selector_map ON ( t.id = selector_map.target_id AND t.version = selector_map.target_version ) "
			+ (selection != null ? (" WHERE " + selection) : "")
			+ " GROUP BY t.id HAVING selector_map.selector_id=" + selector_id + " "
			+ (namefilter != null ? (" AND (t.name LIKE '%" + namefilter + "%' OR t.description LIKE '%" + namefilter + "%')") : "")
			+ "";

		// Towns: rows come from towns_and_children with NULL tags. bmain and bextra are the same
		// mileages table joined for isextratrack 0 and 1 on the selected trail, and tracks
		// supplies the name of the extra track. A town is kept only when it has a selector_map
		// entry for the selected trail.
		final String rawTownsQuery =
			"SELECT " + Datatype.RELATION.value + " datasetType, a.id id, a.id _id, a.version version, a.name name, a.description description, NULL displayname, NULL tm, late6, lone6, eleme2, NULL accuracym, NULL swlate6, NULL swlone6, NULL nelate6, NULL nelone6, NULL ks, NULL vs, NULL parent_id, a.children children, a.child_ksvs child_ksvs, a.tsize tsize, NULL preview, NULL preview_version, bmain.track_id maintrackid, bmain.mileagee5  mainmileagee5,  bmain.milesfromtraile5  mainmilesfromtraile5,  bmain.bearingfromtraile6  mainbearingfromtraile6, bextra.track_id extratrackid, bextra.mileagee5 extramileagee5, bextra.milesfromtraile5 extramilesfromtraile5, bextra.bearingfromtraile6 extrabearingfromtraile6, tracks.name extratrackname"
			+ " FROM towns_and_children a"
			+ " LEFT JOIN mileages AS bmain ON (bmain.isextratrack = 0 AND a.id = bmain.target_id AND a.version = bmain.target_version AND bmain.selector_id=" + selector_id + ")"
			+ " LEFT JOIN mileages AS bextra ON (bextra.isextratrack = 1 AND a.id = bextra.target_id AND a.version = bextra.target_version AND bextra.selector_id=" + selector_id + ")"
			+ " LEFT JOIN tracks ON (bextra.track_id = tracks.id)"
			+ " LEFT JOIN selector_map AS s ON (a.id = s.target_id AND a.version = s.target_version AND s.selector_id=" + selector_id + ") "
			+ (selection != null ? (" WHERE " + selection) : "")
			+ " GROUP BY a.id HAVING s.selector_id=" + selector_id
			+ (namefilter != null ? (" AND (a.name LIKE '%" + namefilter + "%' OR a.description LIKE '%" + namefilter + "%')") : "")
			+ "";

		// Current user id, -1 when unset; this user is left out of the user subquery because
		// rawMeUserQuery builds that row from preferences.
		final long me_id = SP.getDef().getLong("id", -1L);

		// Other users: ids 1, 9 and me_id are excluded, and namefilter is matched on displayname
		// inside the inner subquery. tm is the newest crumb time across the user's histories.
		// HAVING keeps users that have a non-deleted resource and a crumb time above 0, plus the
		// caller's having clause.
		final String rawUserQuery =
			"SELECT " + Datatype.USER.value + " datasetType, a.id id, a.id _id, a.version version, a.displayname name, NULL description, a.displayname displayname, MAX(crumbs.tm) tm, crumbs.late6 late6, crumbs.lone6 lone6, crumbs.eleme2 eleme2, crumbs.accuracym accuracym, NULL swlate6, NULL swlone6, NULL nelate6, NULL nelone6, group_concat(t.k,\"\u001f\") ks, group_concat(t.v,\"\u001f\") vs, NULL parent_id, NULL children, NULL child_ksvs, NULL tsize, NULL preview, NULL preview_version, bmain.track_id maintrackid, bmain.mileagee5  mainmileagee5,  bmain.milesfromtraile5  mainmilesfromtraile5,  bmain.bearingfromtraile6  mainbearingfromtraile6, bextra.track_id extratrackid, bextra.mileagee5 extramileagee5, bextra.milesfromtraile5 extramilesfromtraile5, bextra.bearingfromtraile6 extrabearingfromtraile6, tracks.name extratrackname"
			+ " FROM (SELECT *, MAX(version) version, displayname FROM users GROUP BY id HAVING deleted=0 AND id!=1 AND id!=9 AND id!=" + me_id + (namefilter != null ? " AND displayname LIKE '%" + namefilter + "%'" : "") + ") AS a"
			+ " LEFT JOIN resource_map ON (resource_map.target_id=a.id AND resource_map.target_version=a.version) LEFT JOIN resources ON (resource_map.resource_id = resources.id AND resource_map.resource_version = resources.version )"
			+ " LEFT JOIN histories ON (histories.user_id=a.id AND histories.user_version=a.version) LEFT JOIN crumbs_map ON (histories.id = crumbs_map.history_id AND histories.version=crumbs_map.history_version)"
			+ " LEFT JOIN selector_map ON (selector_map.target_id=crumbs_map.history_id AND selector_map.target_version=crumbs_map.history_version)"
			+ " LEFT JOIN crumbs ON (crumbs_map.crumb_id=crumbs.id AND crumbs_map.crumb_version=crumbs.version)"
			+ " LEFT JOIN tags AS t ON (a.id = t.target_id AND a.version = t.target_version)"
			+ " LEFT JOIN mileages AS bmain ON (bmain.isextratrack = 0 AND crumbs.id = bmain.target_id AND crumbs.version = bmain.target_version AND bmain.selector_id=" + selector_id + ")"
			+ " LEFT JOIN mileages AS bextra ON (bextra.isextratrack = 1 AND crumbs.id = bextra.target_id AND crumbs.version = bextra.target_version AND bextra.selector_id=" + selector_id + ")"
			+ " LEFT JOIN tracks ON (bextra.track_id = tracks.id)"
			+ " " + (selection != null ? (" WHERE " + selection ) : "")
			+ " GROUP BY a.id HAVING resources.deleted=0 AND tm>0 "
			+ (having != null ? (" AND " + having) : "")
			+ "";
		
		// Left empty when the chosen location keys are incomplete, which leaves the current user
		// out of both the result and the source count.
		String rawMeUserQuery;
		
		long tm = 0l;
		int late6 = 0;
		int lone6 = 0;
		int eleme2 = 0;
		float accuracym = 0;
		// Turns false when any of the five location keys of the chosen set is missing; the values
		// that were read with defaults of 0 are then discarded.
		boolean isActuallyMeSimulated = true;
		
		// With simulation on, the SIMULATED_LOCATION_* keys supply the position and time;
		// otherwise the LAST_ME_LOCATION_* keys do.
		if (SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {

			tm        = SP.getDef().getLong("SIMULATED_LOCATION_TIME", 0l);
			late6     = SP.getDef().getInt("SIMULATED_LOCATION_LATE6", 0);
			lone6     = SP.getDef().getInt("SIMULATED_LOCATION_LONE6", 0);
			eleme2    = SP.getDef().getInt("SIMULATED_LOCATION_ELEME2", 0);
			accuracym = SP.getDef().getFloat("SIMULATED_LOCATION_ACCURACY", 0f);

			if (!SP.getDef().contains("SIMULATED_LOCATION_TIME")
					|| !SP.getDef().contains("SIMULATED_LOCATION_LATE6")
					|| !SP.getDef().contains("SIMULATED_LOCATION_LONE6")
					|| !SP.getDef().contains("SIMULATED_LOCATION_ELEME2")
					|| !SP.getDef().contains("SIMULATED_LOCATION_ACCURACY")
						) {
				isActuallyMeSimulated = false;
			}
			
		} else {
			
			tm        = SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0l);
			late6     = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
			lone6     = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
			eleme2    = SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0);
			accuracym = SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0f);
			
			if (!SP.getDef().contains("LAST_ME_LOCATION_TIME")
					|| !SP.getDef().contains("LAST_ME_LOCATION_LATE6")
					|| !SP.getDef().contains("LAST_ME_LOCATION_LONE6")
					|| !SP.getDef().contains("LAST_ME_LOCATION_ELEME2")
					|| !SP.getDef().contains("LAST_ME_LOCATION_ACCURACY")
						) {
				isActuallyMeSimulated = false;
			}
			
		}
			
		if (!isActuallyMeSimulated) {

			rawMeUserQuery = "";

		} else {

			// The display name defaults to Me and is escaped because it is written into the SQL as
			// a string literal, both as a column value and in the name filter test.
			final String displayname = SP.getDef().getString("displayname", "Me");
			final String escapedDisplayname = Utils.escapeForSql(displayname);

			// The mileage values come from preferences instead of the mileages table and are
			// written into the SQL as integer literals.
			final int   lastMeMileage       = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN",           0);
			final int   lastMeMilesFromTrail= SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_MAIN",        0);
			final int   lastMeBearing       = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_MAIN",      0);
			SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN","");

			final int   lastMeMileage_precise = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_EXTRA",           0);
			final int   lastMeMilesFromTrail_precise = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_EXTRA",        0);
			final int   lastMeBearing_precise = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_EXTRA",      0);
			// An empty short name becomes SQL NULL for extratrackname; any other value is escaped
			// and quoted.
			final String mileageRelationName_precise = SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA","");

			// Filters are applied to the single synthetic row: the first part present gets WHERE
			// and later parts get AND. For example, selection a=1 and having b=2 give " WHERE
			// (a=1) AND (b=2)".
			String whereclause = "";
			if (selection != null) {
				whereclause += (TextUtils.isEmpty(whereclause) ? " WHERE " : "") + "(" + selection + ")";
			}
			if (namefilter != null) {
				// The filter is tested against the display name literal, so with the name Me and
				// the filter x the clause 'Me' LIKE '%x%' is false and the me row is dropped.
				whereclause += (TextUtils.isEmpty(whereclause) ? " WHERE " : " AND ") + "('" + escapedDisplayname + "' LIKE '%" + namefilter + "%')";
			}
			if (having != null) {
				whereclause += (TextUtils.isEmpty(whereclause) ? " WHERE " : " AND ") + "(" + having + ")";
			}

			// Every value is a literal, so selecting from the one-row subquery SELECT 1, '' ks, ''
			// vs yields exactly one row before whereclause applies. maintrackid and extratrackid
			// are NULL, and accuracym uses Java's float text form, such as 12.5.
			rawMeUserQuery =
					"SELECT " + Datatype.USER.value + " datasetType, " + me_id + " id, " + me_id + " _id, NULL version, '" + escapedDisplayname + "' name, NULL description, '" + escapedDisplayname + "' displayname, " + tm + " tm, " + late6 + " late6, " + lone6 + " lone6, " + eleme2 + " eleme2, " + accuracym + " accuracym," +
							" NULL swlate6, NULL swlone6, NULL nelate6, NULL nelone6, NULL ks, NULL vs, NULL parent_id," + " NULL children, NULL child_ksvs, NULL tsize, NULL preview, NULL preview_version," +
							" NULL maintrackid, " + lastMeMileage + " mainmileagee5, " + lastMeMilesFromTrail + " mainmilesfromtraile5, " + lastMeBearing + " mainbearingfromtraile6," +
							" NULL extratrackid, " + lastMeMileage_precise + " extramileagee5, " + lastMeMilesFromTrail_precise + " extramilesfromtraile5, " + lastMeBearing_precise + " extrabearingfromtraile6, " + (TextUtils.isEmpty(mileageRelationName_precise) ? "NULL" : (("'" + Utils.escapeForSql(mileageRelationName_precise) + "'"))) + " extratrackname " +
							" FROM ( " +
							"SELECT 1, '' ks, '' vs" +
							" ) " +
							whereclause;
		}
			
		// Points: the inner subquery keeps the latest non-deleted version of each id and applies
		// namefilter to name or description. parent_id is the id of a relation whose latest
		// version lists this point version in town_contents. HAVING keeps points mapped to the
		// selected trail, plus the caller's having clause.
		final String rawPointQuery =
				"SELECT " + Datatype.POINT.value + " datasetType, a.id id, a.id _id, a.version version, a.name name, a.description description, NULL displayname, NULL tm, a.late6 late6, a.lone6 lone6, a.eleme2 eleme2, NULL accuracym,NULL swlate6, NULL swlone6, NULL nelate6, NULL nelone6, group_concat(t.k,\"\u001f\") ks, group_concat(t.v,\"\u001f\") vs, relmax.id parent_id, NULL children, NULL child_ksvs, NULL tsize, NULL preview, NULL preview_version, bmain.track_id  maintrackid, bmain.mileagee5  mainmileagee5,  bmain.milesfromtraile5  mainmilesfromtraile5,  bmain.bearingfromtraile6  mainbearingfromtraile6, bextra.track_id extratrackid, bextra.mileagee5 extramileagee5, bextra.milesfromtraile5 extramilesfromtraile5, bextra.bearingfromtraile6 extrabearingfromtraile6, tracks.name extratrackname "
						+ " FROM (SELECT *, MAX(version) version FROM points GROUP BY id HAVING deleted=0 " + (namefilter != null ? (" AND ( name LIKE '%" + namefilter + "%' OR description LIKE '%" + namefilter + "%')") : "") + ") AS a"
						+ " LEFT JOIN tags AS t ON (a.id = t.target_id AND a.version = t.target_version)"
						+ " LEFT JOIN mileages AS bmain ON (bmain.isextratrack = 0 AND a.id = bmain.target_id AND a.version = bmain.target_version AND bmain.selector_id=" + selector_id + ")"
						+ " LEFT JOIN mileages AS bextra ON (bextra.isextratrack = 1 AND a.id = bextra.target_id AND a.version = bextra.target_version AND bextra.selector_id=" + selector_id + ")"
						+ " LEFT JOIN tracks ON (bextra.track_id = tracks.id)"
						+ " LEFT JOIN town_contents tc ON (tc.point_id=a.id AND tc.point_version=a.version) LEFT JOIN (SELECT id, MAX(version) version FROM relations GROUP BY id) relmax ON ( tc.relation_id=relmax.id AND tc.relation_version=relmax.version )"
						+ " LEFT JOIN selector_map AS s ON (a.id = s.target_id AND a.version = s.target_version AND s.selector_id=" + selector_id + ")"
						+ " " + (selection != null ? (" WHERE " + selection ) : "")
						+ " GROUP BY a.id HAVING s.selector_id=" + selector_id
						+ (having != null ? (" AND " + having) : "")
						+ "";

		// Counts the non-empty SQL strings to choose between a single rawquery parameter and
		// repeated rawsubquery parameters.
		int nSources = 0;
		if (!TextUtils.isEmpty(rawUserQuery)) {nSources++;}
		if (!TextUtils.isEmpty(rawMeUserQuery)) {nSources++;}
		if (!TextUtils.isEmpty(rawPointQuery)) {nSources++;}
		if (!TextUtils.isEmpty(rawTownsQuery)) {nSources++;}
		if (!TextUtils.isEmpty(rawTrackQuery)) {nSources++;}

		MasterHelper.SpecifiedQuery query = null;
		
		Uri.Builder builder = new Uri.Builder();
		if (nSources == 0) {
			query = null;
		} else {
			if (nSources == 1) {
				// A single source is passed as the rawquery parameter, checked in the order user,
				// me, point, towns, track.
				if (!TextUtils.isEmpty(rawUserQuery) ) {builder = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawUserQuery);
				} else if (!TextUtils.isEmpty(rawMeUserQuery) ) {builder = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawMeUserQuery);
				} else if (!TextUtils.isEmpty(rawPointQuery) ) {builder = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawPointQuery);
				} else if (!TextUtils.isEmpty(rawTownsQuery) ) {builder = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawTownsQuery);
				} else if (!TextUtils.isEmpty(rawTrackQuery)) {builder = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", rawTrackQuery);
				}
			} else {
				// Several sources are appended as repeated rawsubquery parameters, each followed
				// by a union parameter with the value null, in the order user, me, point, towns,
				// track. Uri.Builder keeps parameters in insertion order.
				builder = MasterContract.BASE_CONTENT_URI.buildUpon();
				if (!TextUtils.isEmpty(rawUserQuery)) {
					builder = builder.appendQueryParameter("rawsubquery", rawUserQuery).appendQueryParameter("union", "null");
				}
				if (!TextUtils.isEmpty(rawMeUserQuery)) {
					builder = builder.appendQueryParameter("rawsubquery", rawMeUserQuery).appendQueryParameter("union", "null");
				}
				if (!TextUtils.isEmpty(rawPointQuery)) {
					builder = builder.appendQueryParameter("rawsubquery", rawPointQuery).appendQueryParameter("union", "null");
				}
				if (!TextUtils.isEmpty(rawTownsQuery)) {
					builder = builder.appendQueryParameter("rawsubquery", rawTownsQuery).appendQueryParameter("union", "null");
				}
				if (!TextUtils.isEmpty(rawTrackQuery)) {
					builder = builder.appendQueryParameter("rawsubquery", rawTrackQuery).appendQueryParameter("union", "null");
				}
			}
			// BY_MILEAGE sorts on mainmileagee5 ascending, while BY_RECORD_NAME and any other
			// value sort by name without regard to case; limit and offset are passed through
			// unchanged.
			query = new MasterHelper.SpecifiedQuery(builder.build(), " ORDER BY " + (sort_type == SortEnum.BY_RECORD_NAME ? "name COLLATE NOCASE ASC" : (sort_type == SortEnum.BY_MILEAGE ? "mainmileagee5 ASC" : "name COLLATE NOCASE ASC")), limit, offset);
		}

		return query;
	}

	@Override
	public final MasterHelper.SpecifiedQuery constructSpecifiedQuery(String selection, String having, SortEnum sort_type, int limit, int offset) {
		// Supplies the escaped name filter stored by the constructor as the namefilter argument.
		return constructSpecifiedQueryStatic(selection, having, mNameFilter, sort_type, limit, offset);
	}
	
	@Override
	protected boolean keepRow(Cursor cursor) {
		// Every row is kept, so no rows are filtered out on the client side.
		return true;	
	}	

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
	}

}
