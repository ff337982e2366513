/*
 * Writes a user's votes to the votes table and reads them back. A vote is either written at once
 * with one compiled INSERT OR REPLACE statement or queued as an upsert ContentProviderOperation
 * for a batch. In both paths the write type sets dirty to 0 for sync-adapter writes and to 1 for
 * any other type. read() replaces the held set with votes queried through the ContentResolver,
 * optionally narrowed to one changeset, so after a read the object holds exactly the returned set.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class VotesWrapper {

    /**
     * May be null, in which case both write methods do nothing; the no-argument constructor leaves
     * it null until read() fills it.
     */
    private Set<Vote> mVotes;

    // Constructors
    public VotesWrapper(final Set<Vote> votes) {
        this.mVotes = votes;
    }

    VotesWrapper() {};

    /**
     * This just writes directly, instead of plugging into a batch transaction.
     * @throws IllegalArgumentException
     */
    public final void write(final SQLiteDatabase db,
                            final long changeset_id,
                            final long user_id,
                            final WriteParams writeParams)
            throws IllegalArgumentException {
        if (mVotes == null) return;

        // Compiled once outside the loop and rebound for each vote; all nine parameters are
        // rebound on every pass, so no value carries over from the previous vote.
        final SQLiteStatement statement_upsert = db.compileStatement(
                "INSERT OR REPLACE INTO votes (" +
                        "changeset_id, " +
                        "user_id, " +
                        "target_user_id, " +
                        "target_id, " +
                        "target_version, " +
                        "vote_type, " +
                        "value, " +
                        "tm, " +
                        "dirty" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        for (final Vote v : mVotes) {

            // Example: under WriteParams.SYNC_META_ONLY every vote gets dirty 0, and under
            // USER_META_ONLY every vote gets dirty 1.
            final long dirty;
            if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
                dirty = 0;
            } else {
                dirty = 1;
            }

            statement_upsert.bindLong(1, changeset_id);
            statement_upsert.bindLong(2, user_id);
            statement_upsert.bindLong(3, v.target_user_id);
            statement_upsert.bindLong(4, v.target_id);
            statement_upsert.bindLong(5, v.target_version);
            // vote_type is stored as its integer value, so a vote whose vote_type is null throws a
            // NullPointerException here.
            statement_upsert.bindLong(6, v.vote_type.value);
            statement_upsert.bindLong(7, v.value);
            statement_upsert.bindLong(8, v.timestamp);
            statement_upsert.bindLong(9, dirty);
            statement_upsert.executeInsert();
        }
    }

    /**
     * Another option for write().
     * @param oplist A batch transaction bus. Requests will be queued on this and then committed as
     *               a batch.
     * @param changeset_id  The changeset to which this object belongs.
     * @param user_id The user to whom this object belongs.
     * @param writeParams Write type to perform and related params.
     * @throws IllegalArgumentException
     * @throws SQLException
     */
    public final void write(final ArrayList<ContentProviderOperation> oplist,
                            final long changeset_id,
                            final long user_id,
                            final WriteParams writeParams)
            throws IllegalArgumentException, SQLException {

        if (mVotes == null) return;

        for (final Vote v : mVotes) {
            final ContentValues cv = new ContentValues();
            cv.put("changeset_id", changeset_id);
            cv.put("user_id", user_id);
            cv.put("target_user_id", v.target_user_id);
            cv.put("target_id", v.target_id);
            cv.put("target_version", v.target_version);
            cv.put("vote_type", v.vote_type.value);
            cv.put("value", v.value);
            cv.put("tm", v.timestamp);
            if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
                cv.put("dirty", 0);
            } else {
                cv.put("dirty", 1);
            }
            ContentProviderOperation.Builder cpo;
            // The selection matches on user, target id, target version and vote type only, so a
            // second vote of the same type on the same target version matches the first one's row,
            // and changeset_id, target_user_id, value and tm are simply overwritten.
            cpo = ContentProviderOperation
                    .newUpdate(MasterContract.Votes.CONTENT_URI.buildUpon()
                            .appendQueryParameter("upsert", "true")
                            .build())
                    .withValues(cv)
                    .withSelection(
                            "user_id=? AND " +
                                    "target_id=? AND " +
                                    "target_version=? AND " +
                                    "vote_type=?",
                            new String[] {
                                    String.valueOf(user_id),
                                    String.valueOf(v.target_id),
                                    String.valueOf(v.target_version),
                                    String.valueOf(v.vote_type.value)
                            }
                    );
            oplist.add(cpo.build());
        }
    }

    /**
     * Read votes.
     * @param user_id
     * @param changeset_id
     * @return
     * @throws IllegalArgumentException
     */
    final Set<Vote> read(final long user_id, final Optional<Long> changeset_id)
            throws IllegalArgumentException {

        // Replaces any set passed to the constructor; the returned set is this same field, so a
        // later write call writes what was read.
        mVotes = new HashSet<Vote>();

        final Cursor c;
        // Without a changeset, every vote of the user is returned; the ids are put into the
        // selection as quoted text rather than bound as arguments.
        if (changeset_id.isPresent()) {
            c = MyApplication.getInstance().getContentResolver().query(
                    MasterContract.Votes.CONTENT_URI,
                    null,
                    "changeset_id='" + changeset_id.get() + "' AND " +
                            "user_id='" + user_id + "'",
                    null, null);
        } else {
            c = MyApplication.getInstance().getContentResolver().query(
                    MasterContract.Votes.CONTENT_URI,
                    null,
                    "user_id='" + user_id + "'",
                    null, null);
        }

        // An empty result closes the cursor early and returns the empty set.
        if (c.getCount() <= 0) {
            c.close();
            return mVotes;
        }
        while (c.moveToNext()) {
            final Vote v = new Vote()
                    .setTarget_user_id(c.getLong(c.getColumnIndexOrThrow("target_user_id")))
                    .setTarget_id(c.getLong(c.getColumnIndexOrThrow("target_id")))
                    .setTarget_version(c.getLong(c.getColumnIndexOrThrow("target_version")));
                    // Only the target and vote fields are restored, with the stored integer turned
                    // back into a VoteType; changeset_id, user_id and dirty are not copied into
                    // the Vote.
                    v.setVote_type(VoteType.findByValue(c.getInt(c.getColumnIndexOrThrow("vote_type"))))
                    .setValue(c.getInt(c.getColumnIndexOrThrow("value")))
                    .setTimestamp(c.getLong(c.getColumnIndexOrThrow("tm")));

            mVotes.add(v);
        }
        c.close();
        return mVotes;
    }
}
