/*
 * Builds the cursor for a tree-shaped list on a loader worker thread. It runs three raw SQL
 * queries through the content resolver, one each for tracks, towns and points, all filtered by the
 * selector id read from SP.getDef(). It feeds the three results into a Tree, may insert the phone
 * user's own node, and wraps the tree's filtered cursor in a CursorWTree. The loader callbacks
 * cache the delivered cursor and close it on reset. A CancellationSignal, guarded by
 * synchronized(this), is shared between the worker thread and cancelLoadInBackground so that a
 * cancel can abort queries already running.
 */
package com.taldatra.app.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.taldatra.app.adapters.lists.Tree;
import com.taldatra.app.adapters.lists.TreeNode;
import com.taldatra.app.adapters.lists.TreeResult;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.Enums.TreeCardTypeEnum;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.hamp.type.Datatype;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import org.greenrobot.eventbus.EventBus;

public class TreeLoaderNoObserver extends AsyncTaskLoader<Cursor> {

    /**
     * Last cursor handed to the UI, kept so onStartLoading can deliver it again without querying.
     * onReset closes it and sets it to null.
     */
    Cursor mCursor;

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        // All the work happens in loadInBackgroundInternal, which either returns the wrapped
        // cursor, returns null on an SQL error, or throws OperationCanceledException.
        return loadInBackgroundInternal();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor cursor) {
        // A result that arrives after reset has no consumer, so it is closed here rather than
        // cached, otherwise it would leak.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        mCursor = cursor;
        super.deliverResult(cursor);
    }

    /**
     * AsyncTaskLoader calls this with a result that finished after its load was cancelled; that
     * result is never delivered, so it is closed if still open.
     */
    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public TreeLoaderNoObserver(Context context) {
        super(context);
    }

    /**
     * Created under the lock at the start of each load and passed to all three queries, then set
     * back to null in the finally block. cancelLoadInBackground reads it under the same lock, so
     * it either cancels the live load or sees null.
     */
    CancellationSignal mCancellationSignal;

    /**
     * Starts an asynchronous load of the tree management table.
     * When the result is ready the callbacks will be called on the UI thread.
     * If a previous load has been completed and is still valid the result
     * may be passed to the callbacks immediately.
     */
    @Override
    protected void onStartLoading() {
        // The cached cursor is delivered first, so the list can show the previous result while a
        // new one is loading.
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // takeContentChanged also clears the changed flag, so one change notice triggers at most
        // one reload; with nothing cached a load is always forced.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * The pending load is cancelled before the cached cursor is closed, and the field is nulled so
     * a later onStartLoading runs a fresh load instead of delivering a closed cursor.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    /**
     * Only delegates; the loader adds no fields to the dump output.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    private Cursor loadInBackgroundInternal() {
        // await a mutual exclusion lock on our shared data and hold it until we are done
        synchronized (this) {
            // Checking for cancellation before creating the signal stops a load cancelled before
            // it began; the exception is how AsyncTaskLoader expects a cancelled load to end.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            mCancellationSignal = new CancellationSignal();
        }

        Cursor cur = null;
        Cursor c0 = null, c1 = null, c2 = null;
        try {
            // When SELECTED_TRAIL is not stored, selector 3 is used. The same value is spliced
            // into every query below.
            long selectorId = SP.getDef().getLong("SELECTED_TRAIL", 3L);

            /* TREE TRACKS QUERY */
            String treetracksquery = ("SELECT " +
                            "t.id id, t.version version, t.name name, t.description, " +
                            "t.swlate6, t.swlone6, t.nelate6, t.nelone6, " +
                            "group_concat(tags.k,\"\u001F\") ks, group_concat(tags.v,\"\u001F\") vs, " +
                            "selectors.id selector_id, selectors.shortname mileage_selector_shortname " +
                            "FROM (" +
                            "SELECT id, MAX(version) version, name, description, " +
                            "swlate6, swlone6, nelate6, nelone6 " +
                            "FROM tracks GROUP BY id HAVING deleted=0" +
                            ") t " +
                            "LEFT JOIN (SELECT node_id, sequence_id FROM relation_members " +
                            " LEFT JOIN " +
                            " (SELECT id, MAX(version) version" +
                            " FROM relations " +
                            "  LEFT JOIN selector_map SM ON (SM.target_id=relations.id AND SM.target_version=relations.version) " +
                            "  LEFT JOIN tags ON (tags.target_id=relations.id AND tags.target_version=relations.version) " +
                            "  WHERE SM.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L)   +
                            "   AND tags.k='type' AND tags.v='path' GROUP BY relations.id) rels " +
                            " ON (relation_members.relation_id=rels.id AND relation_members.relation_version=rels.version) " +
                            ") RM " +
                            "ON ( t.id=RM.node_id ) " +
                            "LEFT JOIN tags ON (tags.target_id=t.id AND tags.target_version=t.version) " +
                            "LEFT JOIN resource_map ON ( resource_map.target_id = t.id AND resource_map.target_version = t.version ) " +
                            "LEFT JOIN resources ON ( resource_map.resource_id = resources.id AND resource_map.resource_version = resources.version ) " +
                            "LEFT JOIN selector_map ON ( t.id = selector_map.target_id AND t.version = selector_map.target_version ) " +
                            "LEFT JOIN selectors ON ( selectors.id = selector_map.selector_id ) "+
                            "GROUP BY t.id HAVING selectors.id=" + selectorId + " ");
            // The tracks query keeps each track id's highest version, with SQLite taking the bare
            // deleted column from that max-version row. Its tag keys and values are concatenated
            // into ks and vs with a separator character, and only groups whose selector id equals
            // selectorId are kept. The SQL travels as the rawquery parameter of a URI built on the
            // provider's base content URI.
            Uri u0 = MasterContract.BASE_CONTENT_URI.buildUpon()
                    .appendQueryParameter("rawquery", treetracksquery).build();
            // Passing the cancellation signal lets cancelLoadInBackground abort this query while
            // it runs.
            c0 = getContext().getContentResolver()
                    .query(u0, null, null, null, null, mCancellationSignal);

            /* TREE TOWNS QUERY */
            String treetownsquery = "SELECT " +
                    Datatype.RELATION.value + " datasetType, " +
                    "a.id id, a.version version, a.name name, a.description description, " +
                    "late6, lone6, eleme2, " +
                    "a.children children, a.child_ksvs child_ksvs, " +
                    "a.tsize tsize, " +
                    "bmain.track_id maintrackid, " +
                    "bmain.mileagee5  mainmileagee5, " +
                    " bmain.milesfromtraile5  mainmilesfromtraile5, " +
                    " bmain.bearingfromtraile6  mainbearingfromtraile6, " +
                    "bextra.track_id extratrackid, " +
                    "bextra.mileagee5 extramileagee5, " +
                    "bextra.milesfromtraile5 extramilesfromtraile5, " +
                    "bextra.bearingfromtraile6 extrabearingfromtraile6, " +

                    "(SELECT name FROM (SELECT name, MAX(version) FROM tracks WHERE id=bextra.track_id GROUP BY id) ) " +
                    "extratrackname, " +

                    "(SELECT id FROM resources WHERE id IN " +
                    "(SELECT resource_id FROM resource_map rm WHERE rm.target_id=a.id AND rm.target_version=a.version) " +
                    "GROUP BY id HAVING deleted=0 AND (mime='image/jpeg' OR mime='image/png' OR mime='image/gif') " +
                    "ORDER BY id DESC LIMIT 1) " +
                    "photo_id, " +
                    "(SELECT data_version FROM resources WHERE id IN " +
                    "(SELECT resource_id FROM resource_map rm WHERE rm.target_id=a.id AND rm.target_version=a.version) " +
                    "GROUP BY id HAVING deleted=0 AND (mime='image/jpeg' OR mime='image/png' OR mime='image/gif') " +
                    "ORDER BY id DESC LIMIT 1) " +
                    "photo_data_version " +
                    "FROM towns_and_children a " +
                    "LEFT JOIN mileages AS bmain ON (bmain.isextratrack = 0 AND a.id = bmain.target_id AND a.version = bmain.target_version AND bmain.selector_id=" + selectorId + " AND bmain.walk_hash=0) " +
                    "LEFT JOIN mileages AS bextra ON (bextra.isextratrack = 1 AND a.id = bextra.target_id AND a.version = bextra.target_version AND bextra.selector_id=" + selectorId + ") " +
                    "LEFT JOIN selector_map AS s ON (a.id = s.target_id AND a.version = s.target_version AND s.selector_id=" + selectorId + ") " +
                    "GROUP BY a.id HAVING s.selector_id=" + selectorId + " " +
                    "ORDER BY " + sort(SortEnum.findByValue(SP.getDef().getInt("LIST_SORT_TYPE", Constants.LIST_SORT_TYPE_DEFAULT)));
            // The towns query reads towns_and_children and joins main mileage rows (isextratrack
            // 0, walk_hash 0) and extra mileage rows for the selector. It adds the name of the
            // extra track and, as photo_id and photo_data_version, the highest-id non-deleted
            // jpeg, png or gif resource linked to the town's version. datasetType is a constant
            // column holding Datatype.RELATION.value, and rows are ordered by sort().
            Uri u1 = MasterContract.BASE_CONTENT_URI.buildUpon()
                    .appendQueryParameter("rawquery", treetownsquery).build();
            c1 = getContext().getContentResolver()
                    .query(u1, null, null, null, null, mCancellationSignal);

            /* TREE POINTS QUERY */
            // Hide mileage markers
            String treepointsquery = "SELECT a.id id, a.version version, a.name name, a.description description, " +
                    "a.late6 late6, a.lone6 lone6, a.eleme2 eleme2, " +
                    "(SELECT group_concat(tags.k,\"\u001F\") FROM tags WHERE target_id=a.id AND target_version=a.version AND k != 'addr:full' AND k != 'contact:phone' AND k != 'contact:website' AND k != 'contact:email' AND k != 'contact:facebook' AND k != 'opening_hours') ks," +
                    "(SELECT group_concat(tags.v,\"\u001F\") FROM tags WHERE target_id=a.id AND target_version=a.version AND k != 'addr:full' AND k != 'contact:phone' AND k != 'contact:website' AND k != 'contact:email' AND k != 'contact:facebook' AND k != 'opening_hours') vs," +
                    "relmax.id parent_id, " +
                    "bmain.track_id  maintrackid, " +
                    "bmain.mileagee5  mainmileagee5, " +
                    " bmain.milesfromtraile5  mainmilesfromtraile5, " +
                    " bmain.bearingfromtraile6  mainbearingfromtraile6, " +
                    "bextra.track_id extratrackid, " +
                    "bextra.mileagee5 extramileagee5, " +
                    "bextra.milesfromtraile5 extramilesfromtraile5, " +
                    "bextra.bearingfromtraile6 extrabearingfromtraile6, " +
                    "(SELECT name FROM (SELECT name, MAX(version) FROM tracks WHERE id=bextra.track_id GROUP BY id) ) " +
                    "extratrackname " +
                    " FROM (SELECT *, MAX(version) version FROM points GROUP BY id HAVING deleted=0 ) AS a " +
                    "LEFT JOIN mileages AS bmain ON (bmain.isextratrack=0 AND a.id=bmain.target_id AND a.version=bmain.target_version AND bmain.selector_id=" + selectorId + " AND bmain.walk_hash=0) " +
                    "LEFT JOIN mileages AS bextra ON (bextra.isextratrack=1 AND a.id=bextra.target_id AND a.version=bextra.target_version AND bextra.selector_id=" + selectorId + ") " +
                    "LEFT JOIN town_contents tc ON (tc.point_id=a.id AND tc.point_version=a.version) " +
                    "LEFT JOIN (SELECT id, MAX(version) version FROM relations GROUP BY id) relmax ON ( tc.relation_id=relmax.id AND tc.relation_version=relmax.version ) " +

                    "LEFT JOIN selector_map AS s ON (a.id = s.target_id AND a.version = s.target_version AND s.selector_id=" + selectorId + ")  GROUP BY a.id HAVING s.selector_id=" + selectorId + " " +

                    "AND ks NOT LIKE '%mileage_marker%' AND mainmileagee5 IS NOT NULL  ORDER BY " + sort(SortEnum.findByValue(SP.getDef().getInt("LIST_SORT_TYPE", Constants.LIST_SORT_TYPE_DEFAULT)));
            // The points query keeps each point's latest non-deleted version and collects its tags
            // without the address, contact and opening-hours keys. It finds the parent town's
            // relation id through town_contents. Points lacking a main mileage row are dropped by
            // the mainmileagee5 IS NOT NULL test.
            Uri u2 = MasterContract.BASE_CONTENT_URI.buildUpon()
                    .appendQueryParameter("rawquery", treepointsquery).build();
            c2 = getContext().getContentResolver()
                    .query(u2, null, null, null, null, mCancellationSignal);

            // The cursors go to loadTree in tracks, towns, points order.
            Tree tm = new Tree();
            tm.loadTree(c0, c1, c2);    // do NOT close after loading

            // Once the initial sync is complete, insert the phone user's own location into the tree.
            final InitialSyncState initialSyncState = InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
            // The user's node is added only when INITIAL_SYNC_STATE maps to COMPLETE; a missing
            // setting maps from NOT_STARTED and skips this block.
            if (initialSyncState == InitialSyncState.COMPLETE) {
                // -1 stands for "no stored id" and is also the id used for the node in that case.
                final long id = SP.getDef().getLong("id", -1L);
                boolean isphoneuserlocationfound = false;
                long tm2;
                int late6;
                int lone6;
                int eleme2;
                float acc;
                // The simulated location replaces the last real one when SIMULATING_LOCATION_ONOFF
                // is set.
                if (SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {
                    tm2 = SP.getDef().getLong("SIMULATED_LOCATION_TIME", 0);
                    late6 = SP.getDef().getInt("SIMULATED_LOCATION_LATE6", 0);
                    lone6 = SP.getDef().getInt("SIMULATED_LOCATION_LONE6", 0);
                    eleme2 = SP.getDef().getInt("SIMULATED_LOCATION_ELEME2", 0);
                    acc = SP.getDef().getFloat("SIMULATED_LOCATION_ACCURACY", 0);
                    // The location counts as found only if all five keys exist, so a half-stored
                    // location whose missing values default to 0 is never placed in the tree.
                    isphoneuserlocationfound = (SP.getDef().contains("SIMULATED_LOCATION_TIME") &&
                            SP.getDef().contains("SIMULATED_LOCATION_LATE6") &&
                            SP.getDef().contains("SIMULATED_LOCATION_LONE6") &&
                            SP.getDef().contains("SIMULATED_LOCATION_ELEME2") &&
                            SP.getDef().contains("SIMULATED_LOCATION_ACCURACY"));
                } else {
                    tm2 = SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0);
                    late6 = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
                    lone6 = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
                    eleme2 = SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0);
                    acc = SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0);
                    isphoneuserlocationfound = (SP.getDef().contains("LAST_ME_LOCATION_TIME") &&
                            SP.getDef().contains("LAST_ME_LOCATION_LATE6") &&
                            SP.getDef().contains("LAST_ME_LOCATION_LONE6") &&
                            SP.getDef().contains("LAST_ME_LOCATION_ELEME2") &&
                            SP.getDef().contains("LAST_ME_LOCATION_ACCURACY"));
                }
                if (isphoneuserlocationfound) {
                    final String displayname = SP.getDef().getString("displayname", "Me");
                    final int mainmileagee5 = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0);
                    final int mainmilesfromtraile5 = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_MAIN", 0);
                    final int mainbearingfromtraile6 = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_MAIN", 0);
                    SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN", "");
                    final int extramileagee5 = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_EXTRA", 0);
                    final int extramilesfromtraile5 = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_EXTRA", 0);
                    final int extrabearingfromtraile6 = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_EXTRA", 0);
                    final String xms = SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA", "");
                    final long extratrackid = SP.getDef().getLong("LAST_ME_MILEAGE_TRACK_ID_EXTRA", 0);

                    // Removing any existing node with this id first keeps repeated loads from
                    // adding the user twice.
                    tm.deleteNodeWithId(id);
                    if (id != -1) {
                        // also remove a node previously added under the default id
                        tm.deleteNodeWithId(-1);
                    }
                    // The holder is an inner instance bound to the Tree tm and carries the USERS
                    // card type and the user's id.
                    final Tree.UserDataHolder nodedata = tm.new UserDataHolder(TreeCardTypeEnum.USERS, id);
                    nodedata.mTm = tm2;
                    nodedata.mAccuracym = acc;
                    nodedata.mName = displayname;
                    {
                        {
                            {
                                nodedata.mLatE6 = late6;
                                nodedata.mLonE6 = lone6;
                                nodedata.mElemE2 = eleme2;
                            }
                        }
                        {
                            {
                                // Main mileage is always marked present, even when the LAST_ME
                                // main values were never stored and read as 0.
                                nodedata.mHasMainMileage = true;
                                nodedata.mMainmileagee5 = mainmileagee5;
                                nodedata.mMainmilesfromtraile5 = mainmilesfromtraile5;
                                nodedata.mMainbearingfromtraile6 = mainbearingfromtraile6;
                            }
                            // Extra mileage fields are set only when an extra mileage-system short
                            // name is stored.
                            if (!TextUtils.isEmpty(xms)) {
                                nodedata.mHasExtraMileage = true;
                                nodedata.mExtramileagee5 = extramileagee5;
                                nodedata.mExtramilesfromtraile5 = extramilesfromtraile5;
                                nodedata.mExtrabearingfromtraile6 = extrabearingfromtraile6;
                            }
                        }
                    }
                    final TreeNode treenode = new TreeNode(nodedata);

                    // With no extra short name the node is placed by its main mileage; otherwise
                    // it is placed by extra mileage on extratrackid. For example, an empty name
                    // and mainmileagee5 of 150000 goes through addSiblingAfterMainMileage with
                    // 150000.
                    if (TextUtils.isEmpty(xms)) {
                        tm.addSiblingAfterMainMileage(treenode, mainmileagee5);
                    } else {
                        tm.addSiblingAfterExtraMileage(treenode, extramileagee5, extratrackid);
                    }
                }
            }

            // The tree supplies both the flat cursor to display and a search-result count, and the
            // wrapper keeps the tree itself alongside them.
            TreeResult treeResult = tm.getFilteredCursor();

            cur = new CursorWTree(treeResult.mCursor, tm, treeResult.mNumSearchResults);
        } catch (SQLException ex) {
            // postSticky keeps the event for subscribers that register later. Returning null means
            // the UI is delivered no cursor for this load.
            EventBus.getDefault().postSticky(new EventCrouton("Database query error. Bad SD card? Suggest app re-install.", Style.ALERT, ex));
            return null;
        } finally {
            // The three source cursors are closed on every exit, including a cancelled query's
            // OperationCanceledException and an SQL error.
            if (c0 != null) {
                c0.close();
            }
            if (c1 != null) {
                c1.close();
            }
            if (c2 != null) {
                c2.close();
            }
            // Clearing the signal under the lock ensures a cancel arriving after this point does
            // nothing to a finished load.
            synchronized (this) {
                mCancellationSignal = null;
            }
        }
        return cur;
    }

    /**
     * Runs when cancelLoad is called from onStopLoading. It cancels the signal of the running load
     * so its queries stop early instead of running to completion.
     */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }
    }

    /**
     * Returns the ORDER BY clause used by the towns and points queries. BY_MILEAGE gives
     * "mainmileagee5 ASC"; any other value gives a case-insensitive name sort.
     */
    private static String sort(SortEnum sortType) {
        if (sortType == SortEnum.BY_MILEAGE) {
            return "mainmileagee5 ASC";
        }
        return "name COLLATE NOCASE ASC";
    }

}
