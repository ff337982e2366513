/*
 * Stores a user record and its child data (resources, tags, location histories, votes and, for
 * user edits, a changeset) in local storage, and loads it back. The store is written either
 * directly through a SQLiteDatabase or as ContentProviderOperations queued on a list. Both write
 * paths first read the stored dirty flag and highest version for the id, then choose by write
 * type: sync writes store the row clean and may first save a dirty local copy as the next version;
 * other writes skip unchanged users and mark the row dirty. read fills mUser from the content
 * provider, and updateProxy deletes a proxy copy and writes the server's reply in its place.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract.Users;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.BadgeType;
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Response;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UserWrapper {

    /**
     * The user that write, delete and deleteUser act on; read replaces it, and updateProxy points
     * it first at the proxy copy and then at the server copy so that delete and write each hit the
     * right rows.
     */
    private User mUser;

    public UserWrapper(final User user) {
        mUser = user;
    }

    /**
     * Empty wrapper, filled later by read.
     */
    public UserWrapper() {

    }

    /**
     * Does nothing when no user is held. Child tables are keyed by user id and version, so id,
     * version and dirty are settled before any child or users row is written.
     */
    public final void write(final SQLiteDatabase db, final WriteParams writeParams) throws SQLException {
        if (mUser == null)
            return;

        // Both stay 0 when the query finds no row; oldDirty ends up as the value stored in the
        // dirty column.
        long oldVersion = 0, oldDirty = 0;
        if (mUser.isSetId() && mUser.id != 0) {
            try (Cursor c = MyApplication.getInstance().getContentResolver().query(Users.CONTENT_URI,
                    new String[]{ "dirty", "MAX(version) maxversion" }, "id=?", new String[]{ String.valueOf(mUser.id) }, null)) {
                if (c != null && c.moveToNext()) {
                    oldDirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                    oldVersion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
                }
            }

            if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
                // Runs only for a server copy that does not come from our own upload, when the
                // stored copy is dirty at the very version the server sent. Example: stored
                // version 5 with dirty 1 and server version 5 makes the local data a dirty version
                // 6, while the server data is stored as a clean version 5.
                if (!writeParams.mIsResultOfUpload && oldDirty > 0 && oldVersion == mUser.version) {
                    //The local copy is dirty at the synced version: rebuild it on top of
                    //the synced data and store it as a new local version
                    final User oldUser = new UserWrapper().read(mUser.id, Optional.absent(), true, true, ReadType.USER);

                    oldUser.setVersion(oldUser.version + 1); // New version
                    // Replace the achievement tags with the current set.
                    for (Iterator<Tag> it = oldUser.getTagsIterator(); it.hasNext(); ) {
                        // Tags whose key starts with "achievement:" come from the server copy; all
                        // other tags keep their local values.
                        if (it.next().k.startsWith("achievement:")) {
                            it.remove();
                        }
                    }
                    for (final Tag achievementTag : mUser.tags) {
                        if (achievementTag.k.startsWith("achievement:")) {
                            oldUser.addToTags(achievementTag);
                        }
                    }

                    //Take over the location histories of the synced user
                    oldUser.user_location_history_set = mUser.user_location_history_set;

                    // Write back the user we just made up.
                    WriteParams.Builder p = WriteParams.builder();
                    // FORCE_EXACT skips the compare-and-bump branch, so the rebuilt user keeps
                    // version oldVersion + 1 and is stored dirty.
                    p.writeType = WriteType.FORCE_EXACT;
                    p.forceWriteResources = false;
                    p.isResultOfUpload = false;
                    new UserWrapper(oldUser).write(db, p.build());
                }

                // A synced row is always stored clean.
                oldDirty = 0;
            } else {
                if (writeParams.mWriteType != WriteType.FORCE_EXACT) {
                    // read returns null when no row is stored, and compareUsers treats null as
                    // different, so a new row is written.
                    final User otherUser = new UserWrapper().read(mUser.id, Optional.absent(), true, true, ReadType.USER);
                    // An identical stored copy means nothing changed, so nothing at all is
                    // written.
                    if (compareUsers(mUser, otherUser))
                        return;
                    else if (oldDirty == 0) {
                        // Local change
                        mUser.setVersion(mUser.version + 1);
                        mUser.setChangeset_id(-1);
                    }

                    oldDirty = 1;
                } else {
                    oldDirty = 1;
                }
            }
        } else {
            // A user with no id, or id 0, is new here: it gets a fresh proxy id, version 1,
            // changeset -1 and is stored dirty.
            long proxyID = ProxyIDWrapper.getInstance().getNewProxyID();
            mUser.setId(proxyID);
            mUser.setVersion(1);
            mUser.setChangeset_id(-1);
            oldDirty = 1;
        }

        // Resources count as changed only when one carries a full body or is marked deleted; only
        // then are they rewritten.
        boolean oldResourcesDirty = false;
        if (mUser.isSetResources()) {
            for (final Resource r : mUser.resources) {
                if ((r.isSetFull() && r.full.isSetBody()) || r.deleted > 0) {
                    oldResourcesDirty = true;
                    break;
                }
            }
        }

        if (oldResourcesDirty) {
            new ResourceListWrapper(mUser.resources).write(db, mUser.id, mUser.version, oldVersion, mUser.changeset_id, writeParams);
        } else {
            // Carry the latest resource mappings over to this user version
            SQLiteStatement statement_upsert = db.compileStatement("INSERT INTO resource_map (resource_id, resource_version, " +
                    "target_id, target_version, dirty) " +
                    "SELECT rmax.resource_id, rmax.resource_version, ?, ?, 0 " +
                    "FROM (SELECT resource_id, MAX(resource_version) resource_version, " +
                        "MAX(target_version) FROM resource_map " +
                        "WHERE target_id=? GROUP BY target_id, resource_id) rmax");
            // The inner query groups this user's resource_map rows by resource and keeps each
            // resource's highest version; each result is inserted as a clean mapping to the new
            // user version. Parameters 1 and 2 are the new target id and version, and 3 selects
            // the existing mappings. Example: resource 7 mapped at versions 1 and 2 yields (7, 2,
            // id, newVersion, 0). With no prior mappings nothing is inserted.
            statement_upsert.bindLong(1, mUser.id);
            statement_upsert.bindLong(2, mUser.version);
            statement_upsert.bindLong(3, mUser.id);
            statement_upsert.executeInsert();
        }

        new TagWrapper(mUser.tags).write(db, mUser.id, mUser.version, mUser.changeset_id, writeParams);
        new UserLocationHistoryListWrapper(mUser.user_location_history_set).write(db, mUser.id, mUser.version, mUser.changeset_id, writeParams);
        new VotesWrapper(mUser.votes).write(db, mUser.changeset_id, mUser.id, writeParams);
        // Only USER writes add a changeset row, with the user's changeset id and the user id kept
        // under "id" in the default shared preferences, or -1 when absent.
        if (writeParams.mWriteType == WriteType.USER) {
            // Create a fake synthetic changeset to hold this user
            Changeset cs = new Changeset().setId(mUser.changeset_id).setUser_id(SP.getDef().getLong(
                    "id", -1)).setCreatetime().setClosetime().setCommittime().setMinlate6().setMaxlate6().setMinlone6().setMaxlone6().setNumchanges();
            new ChangesetWrapper(cs).write(db, writeParams);
        }

        // INSERT OR REPLACE overwrites any row that clashes on the table's unique keys, so
        // rewriting the same id and version replaces it.
        SQLiteStatement statement_upsert = db.compileStatement("INSERT OR REPLACE INTO users (id, version, changeset_id, privilege_map, displayname, " +
                "gender, deleted, dirty, badges, reputation) " +
                "VALUES (?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?)");
        statement_upsert.bindLong(1, mUser.id);
        statement_upsert.bindLong(2, mUser.version);
        statement_upsert.bindLong(3, mUser.changeset_id);
        statement_upsert.bindString(4, privilegeMapToString(mUser.privilege_map));
        // bindString rejects null, so displayname must be set here; gender below is the only
        // column allowed to go null.
        statement_upsert.bindString(5, mUser.displayname);
        if (mUser.gender != null) {
            statement_upsert.bindString(6, mUser.gender);
        } else {
            statement_upsert.bindNull(6);
        }
        statement_upsert.bindLong(7, mUser.deleted);
        // The flag decided above: 0 for sync writes, 1 for local, forced or new users.
        statement_upsert.bindLong(8, oldDirty);
        statement_upsert.bindString(9, badgesToString(mUser.badges));
        statement_upsert.bindLong(10, mUser.reputation);
        statement_upsert.executeInsert();
    }

    /**
     * Same decisions as the database write, but every change is queued on oplist rather than run.
     * Returns the user with its final id and version, or null when no user is held. Resources are
     * always handed to ResourceListWrapper here, with no carry-over of resource mappings.
     */
    public final User write(final ArrayList<ContentProviderOperation> oplist, final WriteParams writeParams) throws IllegalArgumentException, SQLException {
        if (mUser == null)
            return null;

        // The dirty value goes straight into cv; oldDirty is only used for the decisions below.
        long oldVersion = 0, oldDirty = 0;
        final ContentValues cv = new ContentValues();
        if (mUser.isSetId() && mUser.id != 0) {
            try (Cursor c = MyApplication.getInstance().getContentResolver().query(Users.CONTENT_URI,
                    new String[]{ "dirty", "MAX(version) maxversion" }, "id=?", new String[]{ String.valueOf(mUser.id) }, null)) {
                if (c != null && c.moveToNext()) {
                    oldDirty = c.getLong(c.getColumnIndexOrThrow("dirty"));
                    oldVersion = c.getLong(c.getColumnIndexOrThrow("maxversion"));
                }
            }

            if (writeParams.mWriteType == WriteType.SYNC_ADAPTER) {
                if (!writeParams.mIsResultOfUpload && oldDirty > 0 && oldVersion == mUser.version) {
                    //The local copy is dirty at the synced version: rebuild it on top of
                    //the synced data and store it as a new local version
                    final User oldUser = new UserWrapper().read(mUser.id, Optional.absent(), true, true, ReadType.USER);

                    oldUser.setVersion(oldUser.version + 1); // New version
                    // Replace the achievement tags with the current set.
                    for (Iterator<Tag> it = oldUser.getTagsIterator(); it.hasNext(); ) {
                        if (it.next().k.startsWith("achievement:")) {
                            it.remove();
                        }
                    }
                    for (final Tag achievementTag : mUser.tags) {
                        if (achievementTag.k.startsWith("achievement:")) {
                            oldUser.addToTags(achievementTag);
                        }
                    }

                    //Take over the location histories of the synced user
                    oldUser.user_location_history_set = mUser.user_location_history_set;

                    // Write back the user we just made up.
                    WriteParams.Builder p = WriteParams.builder();
                    p.writeType = WriteType.FORCE_EXACT;
                    p.forceWriteResources = false;
                    p.isResultOfUpload = false;
                    // The rebuilt version's operations are queued before this user's own
                    // operation, so they come first in oplist.
                    new UserWrapper(oldUser).write(oplist, p.build());
                }

                cv.put("dirty", 0);
            } else {
                if (writeParams.mWriteType != WriteType.FORCE_EXACT) {
                    final User otherUser = new UserWrapper().read(mUser.id, Optional.absent(), true, true, ReadType.USER);
                    // An unchanged user is returned as is, and nothing is queued.
                    if (compareUsers(mUser, otherUser))
                        return mUser;
                    else if (oldDirty == 0) {
                        // Local change
                        mUser.setVersion(mUser.version + 1);
                        mUser.setChangeset_id(-1);
                    }

                    cv.put("dirty", 1);
                } else {
                    cv.put("dirty", 1);
                }
            }
        } else {
            long proxyID = ProxyIDWrapper.getInstance().getNewProxyID();
            mUser.setId(proxyID);
            mUser.setVersion(1);
            mUser.setChangeset_id(-1);
            cv.put("dirty", 1);
        }

        new ResourceListWrapper(mUser.resources).write(oplist, mUser.id, mUser.version, oldVersion, mUser.changeset_id, writeParams);
        new TagWrapper(mUser.tags).write(oplist, mUser.id, mUser.version, mUser.changeset_id, writeParams);
        new UserLocationHistoryListWrapper(mUser.user_location_history_set).write(oplist, mUser.id, mUser.version, mUser.changeset_id, writeParams);
        new VotesWrapper(mUser.votes).write(oplist, mUser.changeset_id, mUser.id, writeParams);
        if (writeParams.mWriteType == WriteType.USER) {
            // Create a fake synthetic changeset to hold this user
            Changeset cs = new Changeset().setId(mUser.changeset_id).setUser_id(SP.getDef().getLong(
                    "id", -1)).setCreatetime().setClosetime().setCommittime().setMinlate6().setMaxlate6().setMinlone6().setMaxlone6().setNumchanges();
            new ChangesetWrapper(cs).write(oplist, writeParams);
        }

        // Fields that are not set are put as explicit nulls.
        cv.put("id", mUser.isSetId() ? mUser.id : null);
        cv.put("version", mUser.isSetVersion() ? mUser.version : null);
        cv.put("changeset_id", mUser.isSetChangeset_id() ? mUser.changeset_id : null);
        cv.put("privilege_map", mUser.isSetPrivilege_map() ? privilegeMapToString(mUser.privilege_map) : null);
        cv.put("displayname", mUser.isSetDisplayname() ? mUser.displayname : null);
        cv.put("gender", mUser.isSetGender() ? mUser.gender : null);
        cv.put("deleted", mUser.isSetDeleted() ? mUser.deleted : null);
        cv.put("reputation", mUser.isSetReputation() ? mUser.reputation : null);
        cv.put("badges", mUser.isSetBadges() ? badgesToString(mUser.badges) : null);
        // Targets the row with this id and version; the URI carries upsert=true.
        final ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate((Users.CONTENT_URI.buildUpon().appendQueryParameter("upsert", "true")).build()).withValues(cv).withSelection("id=? AND version=?", new String[]{ String.valueOf(mUser.id), String.valueOf(mUser.version) });
        oplist.add(cpo.build());

        return mUser;
    }

    /**
     * Removes the held version's proxy resources and tags, the votes for its changeset and user
     * id, and its users row.
     */
    private void delete(final SQLiteDatabase db) throws SQLException {
        if (mUser == null)
            return;

        new ResourceWrapper().deleteProxies(db, mUser.id, mUser.version);
        TagWrapper.delete(db, mUser.id, mUser.version);

        SQLiteStatement statement = db.compileStatement("DELETE FROM votes WHERE changeset_id=? AND user_id=?");
        statement.bindLong(1, mUser.changeset_id);
        statement.bindLong(2, mUser.id);
        statement.executeInsert();

        SQLiteStatement statement_delete = db.compileStatement("DELETE FROM users WHERE id=? AND version=?");
        statement_delete.bindLong(1, mUser.id);
        statement_delete.bindLong(2, mUser.version);
        statement_delete.executeUpdateDelete();
    }

    /**
     * Loads the user onto this object and returns it, or null if no such user is stored.
     */
    public final User read(final long userID, final Optional<Long> version, final boolean withPreviewResourcesData, final boolean withFullResourcesData, final ReadType readType) throws SQLException {
        // Cleared first so a missing row leaves this wrapper empty and returns null.
        mUser = null;
        Uri uri;
        String selection;
        if (version.isPresent()) {
            uri = Users.CONTENT_URI;
            // With a version, the exact row is selected; without one, the query is grouped by id
            // and uses the max-version projection.
            selection = "id='" + userID + "' AND version='" + version.get() + "'";
        } else {
            uri = Users.CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "id").build();
            selection = "id='" + userID + "'";
        }
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, Users.PROJECTION_ALL_MAX_VERSION, selection, null, null)) {
            if (c == null || c.getCount() == 0) {
                return mUser;
            }

            // Only the first row is used.
            c.moveToNext();

            final User user = new User().setId(c.getLong(c.getColumnIndexOrThrow("id"))).setVersion(c.getLong(c.getColumnIndexOrThrow("version"))).setChangeset_id(c.getLong(c.getColumnIndexOrThrow("changeset_id")));
            user.privilege_map = stringToPrivilegeMap(c.getString(c.getColumnIndexOrThrow("privilege_map")));
            user.displayname = c.getString(c.getColumnIndexOrThrow("displayname"));
            user.gender = c.getString(c.getColumnIndexOrThrow("gender"));
            user.deleted = c.getLong(c.getColumnIndexOrThrow("deleted"));
            // The isSet flags are raised for the primitives so that later isSet checks treat them
            // as present.
            user.setDeletedIsSet();
            user.reputation = c.getInt(c.getColumnIndexOrThrow("reputation"));
            user.setReputationIsSet();
            user.badges = stringToBadges(c.getString(c.getColumnIndexOrThrow("badges")));
            mUser = user;
        } catch (SQLException e) {
            // ignore
        }

        // Child data is loaded for the version just read; the preview, full and read-type flags
        // apply only to resources.
        mUser.resources = new ResourceListWrapper().read(mUser.id, mUser.version, withPreviewResourcesData, withFullResourcesData, readType);

        mUser.tags = new TagWrapper().read(mUser.id, mUser.version);

        mUser.user_location_history_set = UserLocationHistoryListWrapper.read(mUser.id, mUser.version);
        // Votes are read by user id alone, across all versions.
        mUser.votes = new VotesWrapper().read(mUser.id, Optional.absent());

        return mUser;
    }

    /**
     * Acts on the user held by this wrapper, so the wrapper must be built with a user or filled by
     * read first.
     */
    public final void deleteUser(SQLiteDatabase db) throws SQLException {
        delete(db);
    }

    /**
     * Replaces the local proxy copy of the user with the user returned by the server.
     *
     * @param proxyUser This proxy's local copy of the user
     * @param responseUser This user, right from the server
     */
    public final void updateProxy(final SQLiteDatabase db, final User proxyUser, final Response responseUser) throws SQLException {
        // Need to replace all proxies with the actual IDs from any resources of the proxies in the User
        if (proxyUser != null && responseUser != null) {
            // Resource ids in the reply are matched to the proxy resources through the reply's
            // proxy id map.
            ResourceListWrapper.updateResponseResourcesWithProxy(proxyUser.resources, responseUser.user.resources, responseUser.proxyidmap);
        }

        // These still need to perform update history trackpoints with proxies
        final Set<UserLocationHistory> proxyHistories = proxyUser.user_location_history_set;
        final Set<UserLocationHistory> responseMarkHistories = responseUser.user.user_location_history_set;

        final Map<Long, Long> proxyidmap = responseUser.proxyidmap;
        if (proxyHistories != null && proxyHistories.size() > 0 && responseMarkHistories != null && responseMarkHistories.size() > 0) {
            for (final UserLocationHistory responseMarkHistory : responseMarkHistories) {
                for (final UserLocationHistory proxyHistory : proxyHistories) {
                    // Histories are paired when both id and version match; each reply history is
                    // checked against every proxy history.
                    if (responseMarkHistory.id == proxyHistory.id && responseMarkHistory.version == proxyHistory.version) {
                        // Copy the crumbs of the proxy history onto the matching crumbs of the returned history
                        if (proxyHistory.isSetCrumbs()) {
                            for (final Crumb crumb : proxyHistory.crumbs) {
                                // Only crumbs with positive ids are copied. A proxy crumb with id
                                // 12 and version 1 replaces the reply crumb with id 12 and version
                                // 1, at the same index, with a copy made by the Crumb copy
                                // constructor.
                                if (crumb.id > 0) {
                                    if (responseMarkHistory.isSetCrumbs()) {
                                        // Look for the crumb with the same id and version in the returned history
                                        for (int i = 0; i < responseMarkHistory.getCrumbsSize(); i++) {
                                            final Crumb dbCrumb = responseMarkHistory.crumbs.get(i);
                                            if (crumb.id == dbCrumb.id && crumb.version == dbCrumb.version) {
                                                responseMarkHistory.crumbs.set(i, new Crumb(crumb));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // After all resources and user tracks with crumbs have had their IDs fixed up with the proxy IDs, can try replacing the data.
        mUser = proxyUser;
        // Deletes the rows of the proxy's id and version before the reply is written.
        delete(db);

        // Write our reply from the server as anything could have changed.
        mUser = responseUser.user;
        // The reply is written as a sync upload result: this skips the dirty-rebuild branch and
        // stores the row clean.
        WriteParams.Builder p = WriteParams.builder();
        p.writeType = WriteType.SYNC_ADAPTER;
        p.forceWriteResources = true;
        p.isResultOfUpload = true;
        write(db, p.build());
    }

    /**
     * True only when both users exist, share an id, have displayname and gender both unset or
     * equal, have equal collections regardless of order, and have the same deleted value. Version,
     * changeset, privileges, reputation and badges are not compared.
     */
    private static boolean compareUsers(final User a, final User b) {
        boolean testsAllGood = false;
        if (a != null && b != null && a.id == b.id) {
            // First, test both objects independently for identical attributes -
            // Simple string and int primitives
            boolean a_present_displayName = a.isSetDisplayname();
            boolean b_present_displayName = b.isSetDisplayname();
            testsAllGood = (!a_present_displayName && !b_present_displayName)
                    || (a_present_displayName && b_present_displayName && a.displayname.equals(b.displayname));

            if (testsAllGood) {
                boolean a_present_gender = a.isSetGender();
                boolean b_present_gender = b.isSetGender();

                testsAllGood = (!a_present_gender && !b_present_gender)
                        || (a_present_gender && b_present_gender && a.gender.equals(b.gender));
            }

            if (testsAllGood) {
                testsAllGood = Utils.compareListsRegardlessOfOrder(a.resources, b.resources)
                        && Utils.compareListsRegardlessOfOrder(a.tags, b.tags)
                        && Utils.compareListsRegardlessOfOrder(a.user_location_history_set, b.user_location_history_set)
                        && Utils.compareListsRegardlessOfOrder(a.votes, b.votes)
                        && (a.deleted == b.deleted);
            }
        }

        return testsAllGood;
    }

    /**
     * Writes the map as two parallel arrays: {5: {A}} becomes
     * {"selectors":[5],"privilegesets":[[A's value]]}. On a JSONException the trace is printed and
     * whatever was built so far is returned.
     */
    private static String privilegeMapToString(final Map<Long, Set<PrivilegeType>> privilegeMap) {
        final JSONObject jo = new JSONObject();

        try {
            final JSONArray selectors = new JSONArray();
            final JSONArray privilegesets = new JSONArray();
            for (long selectorID : privilegeMap.keySet()) {
                selectors.put(selectorID);
                final Set<PrivilegeType> pSetForSelector = privilegeMap.get(selectorID);
                JSONArray pSet = new JSONArray();
                for (PrivilegeType pt : pSetForSelector) {
                    pSet.put(pt.getValue());
                }
                privilegesets.put(pSet);
            }

            jo.put("selectors", selectors);
            jo.put("privilegesets", privilegesets);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Returns an empty map for null or malformed input, or when the two arrays are empty or differ
     * in length; index i of selectors pairs with index i of privilegesets.
     */
    private static Map<Long, Set<PrivilegeType>> stringToPrivilegeMap(final String s) {
        final Map<Long, Set<PrivilegeType>> ret = new HashMap<Long, Set<PrivilegeType>>();

        if (s != null) {
            try {
                // A top-level value that is not an object throws ClassCastException, which is
                // caught below.
                final JSONObject jo = (JSONObject) new JSONTokener(s).nextValue();
                final JSONArray selectors = jo.getJSONArray("selectors");
                final JSONArray privilegesets = jo.getJSONArray("privilegesets");
                if (selectors != null && privilegesets != null && selectors.length() > 0 && privilegesets.length() > 0 && selectors.length() == privilegesets.length()) {
                    for (int i = 0; i < selectors.length(); i++) {
                        final long selectorID = selectors.getLong(i);
                        final JSONArray pset = privilegesets.getJSONArray(i);
                        final Set<PrivilegeType> privilegeTypeSet = new HashSet<PrivilegeType>();
                        for (int j = 0; j < pset.length(); j++) {
                            privilegeTypeSet.add(PrivilegeType.findByValue(pset.getInt(j)));
                        }
                        ret.put(selectorID, privilegeTypeSet);
                    }
                }
            } catch (JSONException e) {
                // ignore
            } catch (ClassCastException e) {
                // ignore
            }
        }

        return ret;
    }

    /**
     * Expects {"badges":[ints]}; values that findByValue does not know are skipped, and badges
     * added before a parse error are kept.
     */
    private static Set<BadgeType> stringToBadges(final String s) {
        final Set<BadgeType> ret = new HashSet<BadgeType>();

        if (s != null) {
            try {
                final JSONArray badges = new JSONObject(s).getJSONArray("badges");
                for (int i = 0; i < badges.length(); i++) {
                    final BadgeType badgeType = BadgeType.findByValue(badges.getInt(i));
                    if (badgeType != null) {
                        ret.add(badgeType);
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        return ret;
    }

    /**
     * A null set is stored as {"badges":[]}.
     */
    private static String badgesToString(final Set<BadgeType> badgeset) {
        final JSONObject jo = new JSONObject();

        try {
            final JSONArray badges = new JSONArray();
            if (badgeset != null) {
                for (BadgeType badgeType : badgeset) {
                    badges.put(badgeType.getValue());
                }
            }

            jo.put("badges", badges);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return jo.toString();
    }
}
