/*
 * Reads display data for one versioned target from the local master database: the gif, jpeg, png
 * and pdf resources attached to it, its comments with their votes, and its screen-view count. The
 * photo and comment queries are fixed SQL strings whose positional parameters are the target id
 * and version. They run directly on the master provider's database, and the open cursor goes back
 * to the caller, who must close it. The view count goes through the content resolver as a raw
 * query instead and comes back as an Optional pair.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.AnalyticsType;

/**
 * Holds no instance state: every member is static, so subclasses share only these queries and
 * helpers.
 */
abstract class FullBaseLoaderTask {

    /**
     * Lists each not-deleted gif, jpeg, png or pdf resource mapped to the target version, one row
     * per resource id in ascending order. Joining every version of the same resource as rfirst and
     * rlast gives its first and last version numbers. islastdeleted reads the deleted flag of the
     * newest version, so the HAVING drops a resource whose latest version is deleted even when the
     * mapped version is not. The votes subquery keeps, for each user, type and target, the newest
     * vote by tm, with tm 0 ranked above any real time. It drops that vote unless its value is
     * positive and joins the rest into unit-separator lists.
     */
    private static final String LOAD_PHOTOS_CURSOR = new StringBuilder(
            "SELECT m.target_id, m.target_version, " +
                    "r.id _id, r.version, r.changeset_id, r.owner_id, r.deleted, r.mime, " +
                    "r.width_px, r.height_px, r.sizebytes, r.data_version, " +
                    "MIN(rfirst.version), MAX(rlast.version), (SELECT rl.deleted FROM resources rl WHERE rl.id = r.id ORDER BY rl.version DESC LIMIT 1) islastdeleted, " +
                    "c.user_id, c.committime, " +
                    "(SELECT v FROM tags WHERE k='meta:description' AND target_id=r.id AND target_version=r.version) description, " +
                    "v.voter_user_id_list, v.vote_type_list, v.vote_is_set_list " +
                    "FROM resource_map m " +
                    "JOIN resources r ON (m.resource_id = r.id AND m.resource_version = r.version) " +
                    "LEFT JOIN resources rfirst ON (rfirst.id = r.id) " +
                    "LEFT JOIN resources rlast ON (rlast.id = r.id) " +
                    "LEFT JOIN changesets c ON (c.id = rfirst.changeset_id) " +
                    "LEFT JOIN (" +
                    "SELECT target_id, group_concat(user_id,\"\u001F\") voter_user_id_list, " +
                    "group_concat(vote_type,\"\u001F\") vote_type_list, " +
                    "group_concat(value,\"\u001F\") vote_is_set_list " +
                    "FROM " +
                    "(SELECT target_id, user_id, vote_type, value, " +
                    "MAX( CAST(CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) tm " +
                    "FROM votes " +
                    "GROUP BY user_id, vote_type, target_id " +
                    "HAVING value>0 ) GROUP BY target_id) AS v  " +
                    "ON ( v.target_id = r.id ) " +
                    "WHERE (m.target_id=? AND " +
                    "m.target_version=?" +
                    " AND (" +
                    "r.mime='image/gif' OR " +
                    "r.mime='image/jpeg' OR " +
                    "r.mime='image/png' OR " +
                    "r.mime='application/pdf') " +
                    "AND r.deleted=0 ) " +
                    "GROUP BY m.target_id, m.target_version, r.id " +
                    "HAVING islastdeleted=0 " + // only photos whose last version is not deleted
                    "ORDER BY r.id ASC; "
    ).toString();

    /**
     * A resource counts as a comment only when both its version 1 and its mapped version have the
     * comment mime and the mapped version is not deleted. committime comes from the changeset of
     * version 1, and displayname from the owner's highest user version. The five vote lists share
     * the same grouping and ordering, so the nth entry of each list describes the same vote.
     * Unlike the photo query, votes whose value is zero are kept.
     */
    private static final String LOAD_COMMENTS_CURSOR = new StringBuilder(
            "SELECT ? target_id, ? target_version, " +
                    "rmulast.id _id, rmulast.version version, rmulast.data commenttext, rmulast.owner_id owner_id, " +
                    "users.displayname displayname, c.committime committime, " +
                    " (SELECT v FROM tags WHERE k='date_observed' AND target_id=rmulast.id AND target_version=rmulast.version) date_observed, " +
                    " (SELECT v FROM tags WHERE k='reporter_name' AND target_id=rmulast.id AND target_version=rmulast.version) reporter_name, " +

                    " (SELECT group_concat(displayname, \"\u001F\") FROM " +
                    "(SELECT IFNULL((SELECT displayname FROM users WHERE id=user_id ORDER BY version DESC LIMIT 1), '') displayname, " +
                    "MAX( CAST( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) " +
                    "FROM votes WHERE target_id=rmulast.id GROUP BY user_id, target_id, vote_type ORDER BY user_id, target_id, vote_type )) " +
                    "voter_displayname_list, " +

                    " (SELECT group_concat(user_id, \"\u001F\") FROM " +
                    "(SELECT user_id, " +
                    "MAX( CAST( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) " +
                    "FROM votes WHERE target_id=rmulast.id GROUP BY user_id, target_id, vote_type ORDER BY user_id, target_id, vote_type )) " +
                    "voter_user_id_list, " +

                    " (SELECT group_concat(tm, \"\u001F\") FROM " +
                    "(SELECT tm, " +
                    "MAX( CAST( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) " +
                    "FROM votes WHERE target_id=rmulast.id GROUP BY user_id, target_id, vote_type ORDER BY user_id, target_id, vote_type )) " +
                    "vote_tm_list, " +

                    " (SELECT group_concat(vote_type, \"\u001F\") FROM " +
                    "(SELECT vote_type, " +
                    "MAX( CAST( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) " +
                    "FROM votes WHERE target_id=rmulast.id GROUP BY user_id, target_id, vote_type ORDER BY user_id, target_id, vote_type )) " +
                    "vote_type_list, " +

                    // even if all null, we get at least one row, with NULL, so don't wory about empty cursor
                    " (SELECT group_concat(value, \"\u001F\") FROM " +
                    "(SELECT value, " +
                    "MAX( CAST( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END AS INTEGER) ) " +
                    "FROM votes WHERE target_id=rmulast.id GROUP BY user_id, target_id, vote_type ORDER BY user_id, target_id, vote_type )) " +
                    "vote_is_set_list " +
                    " FROM " +
                    "(" +
                    "    SELECT rm.id, rm.version, rm.data, rm.owner_id, " +
                    "    (SELECT MAX(version) version FROM users WHERE users.id=rm.owner_id) ulastversion, " +
                    "    rm.min_changeset_id, rm.max_changeset_id " +
                    "    FROM ( " +
                    "      SELECT m.resource_id id, m.resource_version version, rmax.owner_id, rmin.changeset_id min_changeset_id, " +
                    "         rmax.changeset_id max_changeset_id, rmax.data " +
                    "         FROM " +
                    "         (SELECT resource_id, resource_version FROM resource_map WHERE resource_map.target_id=? AND " +
                    "          resource_map.target_version=? ) m " +
                    "           LEFT JOIN resources rmin ON (rmin.id=m.resource_id AND rmin.version=1 AND rmin.mime=\"taldatra/comment\") " +
                    "           LEFT JOIN resources rmax ON (rmax.id=m.resource_id AND rmax.version=m.resource_version AND rmax.mime=\"taldatra/comment\") " +
                    "           WHERE rmin.mime=\"taldatra/comment\" AND rmax.mime=\"taldatra/comment\" AND rmax.deleted=0 " +
                    "         ) rm " +
                    "     ) rmulast " +
                    "   LEFT JOIN resource_map rmu ON (rmu.target_id=rmulast.owner_id AND rmu.target_version=rmulast.ulastversion) " +
                    "   LEFT JOIN resources uph ON (rmu.resource_id=uph.id AND rmu.resource_version=uph.version) " +
                    "   LEFT JOIN users ON (users.id=rmulast.owner_id AND users.version=rmulast.ulastversion) " +
                    "   LEFT JOIN changesets c ON (c.id=rmulast.min_changeset_id) " +
                    "   ORDER BY CAST((CASE WHEN date_observed IS NOT NULL THEN date_observed ELSE " +
                    "(CASE WHEN rmulast.id<0 THEN " + // negative ids are ordered by id instead of commit time
                    "9999999990" +
                    "-rmulast.id ELSE committime END) END) AS INTEGER) DESC; "
    ).toString();

    /**
     * Runs the photo query for one target version and returns the open cursor, which the caller
     * must close; the id and version fill the two placeholders in that order.
     */
    static protected Cursor loadPhotosCursor(final long id, final long actualVersion) {
        final MasterProvider mMasterProvider;

        // Fetches the provider object itself through its client so the query can use its database
        // helper directly rather than a content URI. getLocalContentProvider only returns it when
        // the provider lives in this process.
        mMasterProvider = (MasterProvider)MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();

        return mMasterProvider.myOpenHelper.getWritableDatabase().
                rawQuery(LOAD_PHOTOS_CURSOR, new String[]{String.valueOf(id), String.valueOf(actualVersion)});
    }


    /**
     * Loads a cursor of the comments attached to the given target version.
     *
     * @param id of the target
     * @param actualVersion version of the target
     * @return cursor
     */
    static protected Cursor loadCommentsCursor(final long id, final long actualVersion) {
        final MasterProvider mMasterProvider;

        mMasterProvider = (MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();

        // The four arguments are id, version, id, version. The first pair only echoes the target
        // back as columns, and the second selects the mapped resources. Rows are ordered
        // descending by date_observed if present, else by commit time. A negative id uses
        // 9999999990 minus the id instead, so id -5 (key 9999999995) comes before id -1 (key
        // 9999999991).
        return mMasterProvider.myOpenHelper.getWritableDatabase()
                .rawQuery(LOAD_COMMENTS_CURSOR, new String[]{String.valueOf(id), String.valueOf(actualVersion), String.valueOf(id), String.valueOf(actualVersion)});

    }

    /*
     * return the view count and the time of the latest view from analytics_aggregate
     */
    static protected Optional<Pair<Integer, Long>> loadNumberOfViews(long id) {

        // Stays absent unless a row is actually read, so a null cursor or a failed query reports
        // no count rather than zero.
        Optional<Pair<Integer, Long>> ret = Optional.absent();
        Uri resultUri;

        // The id and the screen-view event type are concatenated into the SQL text because the
        // query call below passes no selection arguments. MAX makes this an aggregate, so SQLite
        // returns one row with NULL columns even when nothing matches.
        final String query = "SELECT value sumct, MAX(tm) maxtm FROM " +
                "analytics_aggregate " +
                "WHERE target_id=" + id + " AND event_type=" + AnalyticsType.ANALYTICS_SCREENVIEW.value;

        // The whole statement travels as the rawquery parameter of the provider's base URI.
        resultUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
        // try-with-resources closes the cursor on every path, including when SQLException is
        // caught below.
        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(resultUri, null, null, null, null)) {
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    int sumct = 0;
                    long maxtm = 0;
                    // NULL columns fall back to 0, so a row with no matching analytics yields (0,
                    // 0) rather than absent.
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("sumct"))) {
                        sumct = cursor.getInt(cursor.getColumnIndexOrThrow("sumct"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("maxtm"))) {
                        maxtm = cursor.getLong(cursor.getColumnIndexOrThrow("maxtm"));
                    }

                    ret = Optional.of(new Pair<>(sumct, maxtm));
                }
            }
        } catch (final SQLException e) {
            // the number of views stays absent
        }
        return ret;
    }
}
