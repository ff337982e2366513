/*
 * Persists a user's set of location histories, with each history's crumbs and selector map, into
 * the histories table, and reads them back. Both write methods walk the set and hand each
 * history's crumbs and selector ids to CrumbsListWrapper and SelectorMapWrapper. They then write
 * the history row and a second tracker row that sets target_id. One write method runs SQL directly
 * on a database, while the other only queues ContentProviderOperations for a later batch. read()
 * loads only rows whose target_id is null, which gives the history rows and skips the tracker
 * rows, then rebuilds each history's ordered crumbs, their mileages and its selector ids.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.UserLocationHistory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class UserLocationHistoryListWrapper {

    /**
     * Null is allowed, and both write methods then return without writing or queuing anything; the
     * constructor replaces this empty default with whatever set it is given, including null.
     */
    Set<UserLocationHistory> mUserLocationHistorySet = new HashSet<UserLocationHistory>();

    UserLocationHistoryListWrapper(final Set<UserLocationHistory> userLocationHistorySet) {
        this.mUserLocationHistorySet = userLocationHistorySet;
    }

    /**
     * Write my contents into the db directly, as the oplist form below does.
     */
    public final void write(final SQLiteDatabase db,
                            final long owner_id,
                            final long owner_version,
                            final long changeset_id,
                            final WriteParams writeParams) throws SQLException {

        if (mUserLocationHistorySet == null) return;

        for (final UserLocationHistory uht : mUserLocationHistorySet) {
            // Crumbs and selector map are keyed by the history's own id and version, while the
            // history row below is keyed to the owner; only the write type from writeParams is
            // passed on to the crumbs.
            new CrumbsListWrapper(uht.crumbs).write(db, uht.id, uht.version, changeset_id, writeParams.mWriteType);
            new SelectorMapWrapper(uht.selector_ids).write(db, uht.id, uht.version);

            // A new statement is compiled for each history; with INSERT OR REPLACE, a row that
            // collides with an existing unique key is replaced instead of failing, and deleted is
            // copied as it stands.
            SQLiteStatement statement = db.compileStatement(
                    "INSERT OR REPLACE INTO histories (id, version, user_id, user_version, deleted) VALUES (?, ?, ?, ?, ?)");
            statement.bindLong(1, uht.id);
            statement.bindLong(2, uht.version);
            statement.bindLong(3, owner_id);
            statement.bindLong(4, owner_version);
            statement.bindLong(5, uht.deleted);
            statement.executeInsert();

            // Write synctracker
            statement = db.compileStatement(
                    "DELETE FROM histories WHERE user_id=? AND user_version=? AND target_id=?");
            // Deleting before the plain INSERT below leaves at most one tracker row per owner id,
            // owner version and history id; without it each write would add another row.
            statement.bindLong(1, owner_id);
            statement.bindLong(2, owner_version);
            statement.bindLong(3, uht.id);
            statement.executeUpdateDelete();
            // Tracker rows fill target_id and target_version and do not set id, version or
            // deleted, which is how read() separates them from history rows with target_id IS
            // NULL.
            statement = db.compileStatement(
                    "INSERT INTO histories (target_id, target_version, user_id, user_version) VALUES (?, ?, ?, ?)");
            statement.bindLong(1, uht.id);
            statement.bindLong(2, uht.version);
            statement.bindLong(3, owner_id);
            statement.bindLong(4, owner_version);
            statement.executeInsert();
        }
    }

    /**
     * Write my contents into the db.
     * @param oplist The list of ContentProviderOperation the write commands are added to.
     * @param owner_id The user to whom these location tracks belong.
     * @param owner_version The version of user to whom these location tracks belong.
     * @param changeset_id Changeset id.
     * @param writeParams Write type to perform and related params.
     * @throws IllegalArgumentException
     * @throws SQLException
     */
    public final void write(final ArrayList<ContentProviderOperation> oplist,
                            final long owner_id,
                            final long owner_version,
                            final long changeset_id,
                            final WriteParams writeParams)
            throws IllegalArgumentException, SQLException {

        if (mUserLocationHistorySet == null) return;

        for (final UserLocationHistory uht : mUserLocationHistorySet) {

            final UserLocationHistoryWrapper utlhw = new UserLocationHistoryWrapper(uht);

            // Write the UserLocationHistory row along with its crumbs and selector map.
            if (utlhw.mUserLocationHistory != null) {

                // Write the Crumbs
                new CrumbsListWrapper(utlhw.mUserLocationHistory.crumbs).write(
                        oplist,
                        utlhw.mUserLocationHistory.id,
                        utlhw.mUserLocationHistory.version,
                        changeset_id,
                        writeParams.mWriteType);

                // Write the Selector Map
                new SelectorMapWrapper(utlhw.mUserLocationHistory.selector_ids).write(
                        oplist,
                        utlhw.mUserLocationHistory.id,
                        utlhw.mUserLocationHistory.version);

                // Write the UserLocationHistory
                final ContentValues cv = new ContentValues();
                // Fields that are not set go in as null rather than as their zero value, so a
                // history with no id stores NULL in id, which read() later returns as 0 through
                // IFNULL.
                cv.put("id",
                        utlhw.mUserLocationHistory.isSetId() ?
                                utlhw.mUserLocationHistory.id : null);
                cv.put("version",
                        utlhw.mUserLocationHistory.isSetVersion() ?
                                utlhw.mUserLocationHistory.version : null);
                cv.put("user_id", owner_id);
                cv.put("user_version", owner_version);
                cv.put("deleted",
                        utlhw.mUserLocationHistory.isSetDeleted() ?
                                utlhw.mUserLocationHistory.deleted : null);
                // The history row is matched on id and version, and the "upsert" query parameter
                // travels to the provider with this update.
                oplist.add(ContentProviderOperation
                        .newUpdate(MasterContract.UserLocationHistories.CONTENT_URI.buildUpon()
                                .appendQueryParameter("upsert", "true")
                                .build())
                        .withValues(cv)
                        .withSelection("id=? AND version=?",
                                new String[]{
                                        String.valueOf(utlhw.mUserLocationHistory.id),
                                        String.valueOf(utlhw.mUserLocationHistory.version)
                                        })
                        .build());
            }

            // Write synctracker
            final Uri stUri = MasterContract.UserLocationHistories.CONTENT_URI.buildUpon()
                    .appendQueryParameter("upsert", "true")
                    .build();
            // Builds the same tracker row as the direct write, but as one upsert matched on owner
            // id, owner version and history id instead of a delete followed by an insert.
            final ContentValues cv_st = new ContentValues();
            cv_st.put("target_id", utlhw.mUserLocationHistory.id);
            cv_st.put("target_version", utlhw.mUserLocationHistory.version);
            cv_st.put("user_id", owner_id);
            cv_st.put("user_version", owner_version);
            oplist.add(ContentProviderOperation.newUpdate(stUri)
                    .withValues(cv_st)
                    .withSelection("user_id=? AND user_version=? AND target_id=?",
                            new String[]{String.valueOf(owner_id),
                                    String.valueOf(owner_version),
                                    String.valueOf(utlhw.mUserLocationHistory.id)
                            })
                    .build());
        }
    }

    /** The location histories of a user version with their crumbs. */
    static Set<UserLocationHistory> read(final long user_id, final long user_version) throws SQLException {
        // The database is taken from the MasterProvider instance behind the master authority and
        // queried directly, not through the ContentResolver.
        final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        final Set<UserLocationHistory> histories = new HashSet<>();
        // target_id IS NULL keeps history rows and drops tracker rows; a null id or deleted comes
        // back as 0, so the three isSet flags below are set for every row.
        try (Cursor h = db.rawQuery("SELECT IFNULL(id, 0), version, IFNULL(deleted, 0) FROM histories WHERE user_id=? AND user_version=? AND target_id IS NULL",
                new String[]{String.valueOf(user_id), String.valueOf(user_version)})) {
            while (h.moveToNext()) {
                final UserLocationHistory history = new UserLocationHistory();
                history.id = h.getLong(0);
                history.setIdIsSet();
                history.version = h.getLong(1);
                history.setVersionIsSet();
                history.deleted = h.getLong(2);
                history.setDeletedIsSet();
                history.crumbs = new ArrayList<>();
                // Crumbs come from joining crumbs_map to crumbs on both id and version, ordered by
                // sequence_id so that history.crumbs keeps the stored order.
                try (Cursor c = db.rawQuery("SELECT c.id, c.version, c.late6, c.lone6, c.eleme2, c.tm, c.speed, c.bearing, c.accuracym,"
                        + " c.mainlinemileagee5, c.satellites, c.provider, c.zlfo, c.deleted FROM crumbs_map m JOIN crumbs c ON (c.id=m.crumb_id AND c.version=m.crumb_version)"
                        + " WHERE m.history_id=? AND m.history_version=? ORDER BY m.sequence_id",
                        new String[]{String.valueOf(history.id), String.valueOf(history.version)})) {
                    while (c.moveToNext()) {
                        final Crumb crumb = new Crumb().setId(c.getLong(0)).setVersion(c.getLong(1)).setLate6(c.getInt(2))
                                .setLone6(c.getInt(3)).setEleme2(c.getInt(4)).setTime(c.getLong(5)).setSpeed(c.getDouble(6))
                                .setBearing(c.getDouble(7)).setAccuracym(c.getDouble(8)).setDeleted(c.getLong(13));
                        crumb.mainlinemileagee5 = c.getInt(9);
                        crumb.setMainlinemileagee5IsSet();
                        // satellites stays unset when the column is NULL, unlike the other crumb
                        // fields, which are marked set for every row.
                        if (!c.isNull(10)) {
                            crumb.satellites = c.getInt(10);
                            crumb.setSatellitesIsSet();
                        }
                        crumb.provider = c.getString(11);
                        crumb.zlfo = c.getInt(12);
                        crumb.setZlfoIsSet();
                        // Each crumb costs one more lookup for its mileages, on top of the one
                        // crumb query per history.
                        crumb.mileages = new MileageWrapper().read(crumb.id, crumb.version);
                        history.crumbs.add(crumb);
                    }
                }
                history.selector_ids = SelectorMapWrapper.read(history.id, history.version);
                histories.add(history);
            }
        }
        return histories;
    }
}
