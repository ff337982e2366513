/*
 * A single thread runs sync passes, each an upload followed by a download. It repeats while
 * syncAgain has been asked, and stops its service once no pass is pending. The INITIAL_SYNC_STATE
 * preference is the state that ties these steps together. download sets it to RUNNING or COMPLETE,
 * and a network failure sets WAITING_FOR_NETWORK. When the preference reads PAUSED or ABORTED,
 * checkInitialSyncState throws, and the pass ends there. Direct writes to the database are made
 * inside transactions while holding MasterProvider.sLock. Content-provider batches and their
 * notifications are applied after the lock is released.
 */
package com.taldatra.app.services.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.support.v7.app.NotificationCompat;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.hampclientwrappers.AnalyticsAggregateWrapper;
import com.taldatra.app.hampclientwrappers.ContestSetWrapper;
import com.taldatra.app.hampclientwrappers.AnalyticsSubmitWrapper;
import com.taldatra.app.hampclientwrappers.ChangesetWrapper;
import com.taldatra.app.hampclientwrappers.DatastatusWrapper;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.receivers.SyncNotificationReceiver;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventObjectDownSynced;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.Events.EventReloadPointsUponSyncAdapter;
import com.taldatra.app.util.Events.EventSyncFailureNetwork;
import com.taldatra.app.util.Events.EventSyncSuccess;
import com.taldatra.app.util.Events.EventTrySilentSignin;
import com.taldatra.app.util.Events.EventUpdatePointProxyId;
import com.taldatra.app.util.Exceptions.SyncServiceAbortedException;
import com.taldatra.app.util.Exceptions.SyncServicePausedException;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.sync.Sync;
import com.taldatra.hamp.type.AnalyticsSubmit;
import com.taldatra.hamp.type.AnalyticsType;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.Datastatus;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Response;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.Track;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.greenrobot.eventbus.EventBus;

/**
 * Syncs the device with HAMP: uploads the rows changed on the device (users with their votes and
 * location histories, points, towns and other relations, tracks, trails, analytics events), then
 * downloads, for the trail list and the selected trail, each datatype's records changed since the
 * changeset the sync table holds for it. The first download of a trail (the initial sync) shows an
 * ongoing notification with Pause/Resume and Abort.
 */
public final class SyncManager extends Thread {

    /** Records asked for in one download call and written in one batch. */
    private static final int BATCH = 100;
    /** The order datatypes are downloaded in: the trail list, then who made the records, then them. */
    private static final List<Datatype> ORDER = Arrays.asList(Datatype.SELECTOR, Datatype.USER, Datatype.POINT,
            Datatype.RELATION, Datatype.TRACK, Datatype.ANALYTICS);

    /**
     * The builder is static, so every instance shares it, and so does the static
     * updateSyncNotification. The constructor resets its base settings, download changes its
     * progress, and updateSyncNotification replaces its text and actions.
     */
    private static final NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(MyApplication.getInstance());

    /**
     * This flag lets the thread start and the service stop each happen at most once for one
     * instance.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean();
    private final Service mContext;
    /**
     * mSyncAgain is set by syncAgain and cleared by run, both under this object's lock. mFinished
     * turns true once run has decided to exit, and from then on syncAgain refuses.
     */
    private boolean mSyncAgain;
    private boolean mFinished;

    SyncManager(Service context) {
        // Progress starts out indeterminate. It only switches to real numbers once download has
        // pages to count for an initial sync.
        mBuilder.setProgress(100, 0, true)
                .setContentTitle("TaldaTra")
                .setSmallIcon(R.drawable.houndsmall_issease)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setOngoing(true);

        mIsRunning.set(false);

        mContext = context;
    }

    final synchronized void startManage() {
        // A Thread can run only once. A manager that is no longer NEW is ignored here, and the
        // caller has to make a new one.
        if (this.getState() == State.NEW) {
            if (mIsRunning.compareAndSet(false, true)) {
                start();
            }
        }
    }

    final synchronized void stopManage() {
        // If this is called twice, only the first call stops the service.
        if (mIsRunning.compareAndSet(true, false)) {
            mContext.stopSelf();
        }
    }

    /** Asks a running sync to run once more; false if it has finished (start a new one). */
    final synchronized boolean syncAgain() {
        if (mFinished || getState() == State.NEW) {
            return false;
        }
        // Because this is a flag and not a count, several requests made during one pass all lead
        // to a single extra pass.
        mSyncAgain = true;
        return true;
    }

    public final void run() {
        super.run();
        // Each iteration runs one full pass. Afterwards, a request from syncAgain either makes the
        // loop go round again or, if none came, ends it.
        while (true) {
            sync();
            synchronized (this) {
                // Checking and clearing under the same lock as syncAgain means a request is either
                // caught here or refused there, and never lost.
                if (!mSyncAgain) {
                    mFinished = true;
                    break;
                }
                mSyncAgain = false;
            }
        }
        // This is reached only after mFinished is set, so the service is stopped without ending a
        // pass that was still wanted.
        stopManage();
    }

    private void sync() {
        // A newly picked trail waits for the database to be made ready for it.
        for (int i = 0; i < 120 && state() == InitialSyncState.ON_HOLD_FOR_DB_MAINTENANCE; i++) {
            try {
                // The wait is at most 120 × 250 ms = 30 s. After that the pass goes on even if the
                // trail is still on hold, and download then skips the trail's datastatuses.
                sleep(250);
            } catch (InterruptedException e) {
                // If the thread is interrupted, this pass is dropped without uploading or
                // downloading anything.
                return;
            }
        }
        final Sync.Client client = HAMPAuthHelper.getInstance().getSyncClient();
        if (client == null) {
            // Without a client, nothing is synced and no event is posted.
            return;
        }
        try {
            // Uploading comes first, so the device's changes are sent before the server's records
            // are written over the same rows.
            upload(client);
            download(client);
            // The forced-sync flag is cleared only when both upload and download complete without
            // an exception.
            SP.getDef().edit().putBoolean("USER_FORCED_SYNC", false).apply();
            EventBus.getDefault().post(new EventSyncSuccess());
        } catch (final TTransportException e) {
            SP.getDef().edit().putBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", true).apply();
            if (state() == InitialSyncState.RUNNING) {
                // Only an initial sync that is RUNNING is switched to WAITING_FOR_NETWORK. Any
                // other state is left as it was.
                SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.WAITING_FOR_NETWORK).commit();
                updateSyncNotification();
            }
            NetworkUtil.setNetworkStateReceiver(true);
            // The event carries whether the sync network is connected at this moment.
            EventBus.getDefault().post(new EventSyncFailureNetwork(NetworkUtil.isSyncNetworkConnected()));
        } catch (final SyncServicePausedException | SyncServiceAbortedException e) {
            // Only download throws these. On a pause the notification shows Resume. On an abort
            // the state is ABORTED, which none of the shown states match, so the notification is
            // cancelled.
            updateSyncNotification();
        } catch (final TException | RemoteException | OperationApplicationException | SQLException e) {
            // Any other failure ends the pass with a crouton and is not retried here. Rows written
            // before the failure stay written.
            EventBus.getDefault().post(new EventCrouton("Sync failed: " + e, Style.ALERT));
        }
    }

    // Upload

    private void upload(final Sync.Client client) throws TException, RemoteException, OperationApplicationException {
        if (!Utils.isUserLoggedIn()) {
            // A signed-out user uploads nothing, but download still runs.
            return;
        }
        final SQLiteDatabase db = database();
        final String token = SP.getDef().getString("authenticationToken", null);
        // A token is treated as expired when its expiration time in milliseconds is behind the
        // clock. A missing expiration reads as 0, so it always counts as expired.
        if (token == null || SP.getDef().getLong("tokenExpiration", 0L) < System.currentTimeMillis()) {
            // The sign-in prompt appears only when users, points, relations or tracks have dirty
            // rows. Dirty selectors and pending analytics events do not trigger it.
            if (dirtyIds(db, "users").size() + dirtyIds(db, "points").size() + dirtyIds(db, "relations").size()
                    + dirtyIds(db, "tracks").size() > 0) {
                EventBus.getDefault().post(new EventTrySilentSignin("Sign in again to upload your changes.",
                        new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                SyncUtils.TriggerRefresh();
                            }
                        }));
            }
            // With no usable token the whole upload is skipped, including analytics.
            return;
        }

        // Each record is uploaded on its own. A null response means the server refused it; the
        // local update is skipped and the row stays dirty for the next pass.
        for (final long id : dirtyIds(db, "users")) {
            final User user = new UserWrapper().read(id, Optional.<Long>absent(), true, true, ReadType.SYNC_ADAPTER);
            if (user == null) {
                continue;
            }
            final Response request = new Response();
            request.user = user;
            final Response response = send(client, token, request);
            if (response != null) {
                synchronized (MasterProvider.sLock) {
                    // The proxy update and the removal of crumbs happen in one transaction, so
                    // either both are kept or neither is.
                    db.beginTransaction();
                    try {
                        new UserWrapper().updateProxy(db, user, response);
                        forgetProxyCrumbs(db, user);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                // Listeners on the users URI are notified after the lock is released.
                Utils.applyBatchAndNotify(notifyOnly(MasterContract.Users.CONTENT_URI), ApplyBatchParams.THIS_THREAD_NOTIFY_ONLY);
            }
        }
        for (final long id : dirtyIds(db, "selectors")) {
            final Selector selector = new SelectorWrapper().read(id, Optional.<Long>absent(), true, true);
            if (selector == null) {
                continue;
            }
            final Response request = new Response();
            request.selector = selector;
            final Response response = send(client, token, request);
            if (response != null) {
                synchronized (MasterProvider.sLock) {
                    db.beginTransaction();
                    try {
                        new SelectorWrapper().updateProxy(db, selector, response);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                // The selector is notified under the id the server returned.
                Utils.notifySelector(response.selector.id);
            }
        }
        for (final long id : dirtyIds(db, "points")) {
            final Point point = new PointWrapper().read(id, Optional.<Long>absent(), true, true, ReadType.SYNC_ADAPTER);
            if (point == null) {
                continue;
            }
            final Response request = new Response();
            request.point = point;
            final Response response = send(client, token, request);
            if (response != null) {
                synchronized (MasterProvider.sLock) {
                    db.beginTransaction();
                    try {
                        // the point's earlier versions not uploaded are in the one uploaded: they go with it
                        try (Cursor c = db.rawQuery("SELECT version FROM points WHERE id=? AND dirty=1 AND version<?",
                                new String[]{String.valueOf(id), String.valueOf(point.version)})) {
                            while (c.moveToNext()) {
                                // Suppose point -5 has dirty versions 1, 2 and 3 and the read
                                // returns version 3. Versions 1 and 2 are deleted here, before
                                // updateProxy handles version 3.
                                new PointWrapper(new Point().setId(id).setVersion(c.getLong(0))).deletePoint(db);
                            }
                        }
                        new PointWrapper().updateProxy(db, point, response);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                if (id < 0) {
                    // A negative id is one the device made up. The event maps it to the id the
                    // server assigned.
                    EventBus.getDefault().post(new EventUpdatePointProxyId(id, response.point.id));
                }
                Utils.applyBatchAndNotify(notifyOnly(MasterContract.Points.CONTENT_URI), ApplyBatchParams.THIS_THREAD_NOTIFY_ONLY);
            }
        }
        for (final long id : dirtyIds(db, "relations")) {
            final Relation relation = new RelationWrapper().read(id, Optional.<Long>absent(), true, true, ReadType.SYNC_ADAPTER);
            if (relation == null) {
                continue;
            }
            final Response request = new Response();
            request.relation = relation;
            final Response response = send(client, token, request);
            if (response != null) {
                synchronized (MasterProvider.sLock) {
                    db.beginTransaction();
                    try {
                        // Relations follow the same steps as users, and afterwards the relation is
                        // notified under the id the server returned.
                        new RelationWrapper().updateProxy(db, relation, response);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                Utils.notifyRelation(response.relation.id);
            }
        }
        for (final long id : dirtyIds(db, "tracks")) {
            final Track track = new TrackWrapper().read(id, Optional.<Long>absent(), true, true, true, ReadType.SYNC_ADAPTER);
            if (track == null) {
                continue;
            }
            final Response request = new Response();
            request.track = track;
            final Response response = send(client, token, request);
            if (response != null) {
                synchronized (MasterProvider.sLock) {
                    db.beginTransaction();
                    try {
                        new TrackWrapper().updateProxy(db, track, response);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                Utils.applyBatchAndNotify(notifyOnly(MasterContract.Tracks.CONTENT_URI), ApplyBatchParams.THIS_THREAD_NOTIFY_ONLY);
                // A change to tracks also asks the map to redraw its tracks.
                EventBus.getDefault().post(new EventRefreshMapTracks());
            }
        }

        // Analytics events are counted by the server, then dropped here.
        final List<AnalyticsSubmit> events = new ArrayList<>();
        // Every pending analytics row is read at once and sent in a single call.
        try (Cursor c = db.rawQuery("SELECT user_id, target_id, target_version, event_type, value, tm FROM analytics_submit", null)) {
            while (c.moveToNext()) {
                final AnalyticsSubmit event = new AnalyticsSubmit();
                event.setUser_id(c.getLong(0));
                event.setTarget_id(c.getLong(1));
                event.setTarget_version(c.getLong(2));
                event.event_type = AnalyticsType.findByValue(c.getInt(3));
                if (!c.isNull(4)) {
                    // A NULL value column leaves the event's value unset.
                    event.setValue(c.getInt(4));
                }
                event.setTimestamp(c.getLong(5));
                events.add(event);
            }
        }
        if (!events.isEmpty()) {
            // If this call throws, the deletions below never run, and the events are sent again on
            // a later pass.
            client.submitAnalytics(token, events);
            synchronized (MasterProvider.sLock) {
                for (final AnalyticsSubmit event : events) {
                    // Each submitted event is deleted under sLock, and no transaction wraps the
                    // deletions.
                    new AnalyticsSubmitWrapper(event).delete(db);
                }
            }
        }
    }

    /** Drops the device's own copies of histories and crumbs the server has now given ids. */
    private static void forgetProxyCrumbs(final SQLiteDatabase db, final User user) {
        for (final UserLocationHistory history : user.user_location_history_set) {
            for (final Crumb crumb : history.crumbs) {
                // Crumbs with negative ids are local copies. Once the user's upload has been
                // accepted they are removed here.
                if (crumb.id < 0) {
                    db.execSQL("DELETE FROM crumbs WHERE id=?", new Object[]{crumb.id});
                }
            }
            // A history whose id is 0 or less is also local. Its rows in crumbs_map and its
            // histories row are dropped.
            if (history.id <= 0) {
                db.execSQL("DELETE FROM crumbs_map WHERE history_id=?", new Object[]{history.id});
                // Suppose history.id is 0. The first branch matches a row with no target_id whose
                // id is NULL or 0, because IFNULL turns NULL into 0. The second branch matches a
                // row whose target_id is 0.
                db.execSQL("DELETE FROM histories WHERE user_id=? AND ((target_id IS NULL AND IFNULL(id, 0)=?) OR target_id=?)",
                        new Object[]{user.id, history.id, history.id});
            }
        }
    }

    /** Uploads one record; a record the server refuses stays dirty and is reported. */
    private static Response send(final Sync.Client client, final String token, final Response request) throws TException {
        try {
            // Only HAMPUserException is turned into null here. Any other TException propagates and
            // ends the upload.
            return client.upload(token, request);
        } catch (final HAMPUserException e) {
            EventBus.getDefault().post(new EventCrouton(e.errorCode + " " + e.parameter, Style.ALERT));
            return null;
        }
    }

    private static List<Long> dirtyIds(final SQLiteDatabase db, final String table) {
        final List<Long> ids = new ArrayList<>();
        // DISTINCT is needed because one id can have several dirty rows, such as one per point
        // version, and each id should be uploaded once.
        try (Cursor c = db.rawQuery("SELECT DISTINCT id FROM " + table + " WHERE dirty=1", null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private static ArrayList<ContentProviderOperation> notifyOnly(final android.net.Uri uri) {
        final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        // The batch holds one delete on the given URI. Every caller applies it with
        // THIS_THREAD_NOTIFY_ONLY.
        oplist.add(ContentProviderOperation.newDelete(uri).build());
        return oplist;
    }

    // Download

    private void download(final Sync.Client client) throws TException, RemoteException, OperationApplicationException,
            SyncServicePausedException, SyncServiceAbortedException {
        // When SELECTED_TRAIL is absent the value is 0, and only datastatuses with selector_id 0
        // pass the filter below.
        final long selectorId = SP.getDef().contains("SELECTED_TRAIL") ? SP.getDef().getLong("SELECTED_TRAIL", 3L) : 0L;
        final String token = SP.getDef().getString("authenticationToken", "");
        // This is an initial sync when a trail is selected and its download has not reached
        // COMPLETE. Only then does download drive the notification and its pause/abort checks.
        final boolean initial = selectorId != 0 && state() != InitialSyncState.COMPLETE;

        final List<Datastatus> statuses = new ArrayList<>(client.getDatastatus(token, selectorId));
        // Datatypes missing from ORDER get index -1 and sort ahead of SELECTOR.
        java.util.Collections.sort(statuses, (a, b) -> ORDER.indexOf(a.datatype) - ORDER.indexOf(b.datatype));
        // The total adds up recordsavailable over every datastatus, including ones skipped below,
        // so it is only the scale of the progress bar.
        long total = 0;
        for (final Datastatus ds : statuses) {
            total += ds.recordsavailable;
        }
        long done = 0;
        for (final Datastatus ds : statuses) {
            // Datastatuses with selector_id 0 are always downloaded. Trail-specific ones are
            // downloaded only for the selected trail, and not while it is held for database
            // maintenance.
            if (ds.selector_id != 0 && (ds.selector_id != selectorId || state() == InitialSyncState.ON_HOLD_FOR_DB_MAINTENANCE)) {
                continue;
            }
            if (initial && ds.selector_id != 0) {
                // This check runs before the first request, so a pause or abort stops the sync
                // before anything is fetched for this datatype.
                checkInitialSyncState();
            }
            long since = watermark(ds);
            while (since < ds.max_changeset_id) {
                // Each call asks for up to BATCH records with changesets after since.
                final List<Response> page = client.download(token, ds.selector_id, ds.datatype, since, BATCH);
                if (page.isEmpty()) {
                    break;
                }
                final long newest = write(ds.datatype, page, !initial);
                // If a page yields no newer changeset, the loop stops rather than asking for the
                // same page again. write returns 0 for a page that has no changesets.
                if (newest <= since) {
                    break;
                }
                since = newest;
                done += page.size();
                if (initial && ds.selector_id != 0) {
                    // Suppose the total is 250. After pages of 100, 100 and 50, progress reads
                    // 100, 200 and 250 out of 250. min keeps it at or below the total.
                    mBuilder.setProgress((int) total, (int) Math.min(done, total), false);
                    checkInitialSyncState();
                }
            }
            // The records are in: the sync table now holds the new watermark.
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
            // An exception from checkInitialSyncState skips this step, so this datatype's sync row
            // is left as it was.
            new DatastatusWrapper(ds).write(oplist, WriteParams.SYNC_META_ONLY);
            Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
        }
        if (initial) {
            // The state is written with commit, so it is stored before updateSyncNotification
            // reads it. COMPLETE then cancels the notification.
            SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE).commit();
            updateSyncNotification();
        }
    }

    /** Writes a page of downloaded records; returns the newest changeset in it. */
    private static long write(final Datatype datatype, final List<Response> page, final boolean announce)
            throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        final WriteParams wp = WriteParams.SYNC_META_ONLY;
        long newest = 0;
        // Selectors, analytics aggregates and contest sets are written straight to the database in
        // one transaction under sLock. Other datatypes only go through the batch below.
        if (datatype == Datatype.SELECTOR || datatype == Datatype.ANALYTICS || datatype == Datatype.CONTEST) {
            final SQLiteDatabase db = database();
            synchronized (MasterProvider.sLock) {
                db.beginTransaction();
                try {
                    for (final Response r : page) {
                        if (r.selector != null) {
                            new SelectorWrapper(r.selector).write(db, wp);
                        }
                        if (r.analyticsAggregateSet != null) {
                            new AnalyticsAggregateWrapper(r.analyticsAggregateSet).write(db);
                        }
                        if (r.contestSet != null) {
                            new ContestSetWrapper(r.contestSet).write(db);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        // Users, points, relations, tracks and changesets from the whole page go into one batch,
        // which is applied once after the loop.
        for (final Response r : page) {
            if (r.user != null) {
                new UserWrapper(r.user).write(oplist, wp);
            }
            if (r.point != null) {
                new PointWrapper(r.point).write(oplist, wp);
            }
            if (r.relation != null) {
                new RelationWrapper(r.relation).write(oplist, wp);
            }
            if (r.track != null) {
                new TrackWrapper(r.track).write(oplist, wp);
            }
            if (r.selector != null) {
                Utils.notifySelector(r.selector.id);
            }
            if (r.changeset != null) {
                new ChangesetWrapper(r.changeset).write(oplist, wp);
                // The return value is the largest changeset id among the page's changesets and
                // aggregates. For a page with changesets 101 to 200 it is 200, and for a page with
                // neither it is 0.
                newest = Math.max(newest, r.changeset.id);
            }
            if (r.analyticsAggregateSet != null) {
                for (final com.taldatra.hamp.type.AnalyticsAggregate a : r.analyticsAggregateSet) {
                    newest = Math.max(newest, a.changeset_id);
                }
            }
        }
        Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);

        if (datatype == Datatype.POINT || datatype == Datatype.RELATION || datatype == Datatype.USER) {
            // Posted once per page, not once per record.
            EventBus.getDefault().post(new EventReloadPointsUponSyncAdapter());
        } else if (datatype == Datatype.TRACK) {
            EventBus.getDefault().post(new EventRefreshMapTracks());
        }
        // Callers pass false during an initial sync, so no per-object event is posted there.
        if (announce) {
            for (final Response r : page) {
                // Each response is announced at most once: a point wins over a relation, and a
                // relation wins over a track.
                if (r.point != null) {
                    EventBus.getDefault().post(new EventObjectDownSynced(DetailTypeEnum.POINT, r.point.id, r.point.version));
                } else if (r.relation != null) {
                    EventBus.getDefault().post(new EventObjectDownSynced(DetailTypeEnum.TOWN, r.relation.id, r.relation.version));
                } else if (r.track != null) {
                    EventBus.getDefault().post(new EventObjectDownSynced(DetailTypeEnum.TRACK, r.track.id, r.track.version));
                }
            }
        }
        return newest;
    }

    /** The changeset up to which this datatype of this trail has been downloaded. */
    private static long watermark(final Datastatus ds) {
        // This is the highest max_changeset_id stored for this datastatus id. With no cursor or no
        // row it is 0, and the download starts from the first changeset.
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(MasterContract.Sync.CONTENT_URI,
                new String[]{"MAX(max_changeset_id)"}, "id=?", new String[]{String.valueOf(ds.id)}, null)) {
            return c != null && c.moveToNext() ? c.getLong(0) : 0L;
        }
    }

    // Initial sync state and its notification

    private static InitialSyncState state() {
        // If INITIAL_SYNC_STATE has never been written it reads as NOT_STARTED.
        return InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
    }

    /** Stops the initial sync when it was paused or aborted, else marks it running. */
    private static void checkInitialSyncState() throws SyncServicePausedException, SyncServiceAbortedException {
        final InitialSyncState state = state();
        if (state == InitialSyncState.PAUSED) {
            // The exception is caught in sync, which ends the pass with this datatype unfinished.
            throw new SyncServicePausedException();
        }
        if (state == InitialSyncState.ABORTED) {
            throw new SyncServiceAbortedException();
        }
        if (state != InitialSyncState.RUNNING) {
            // The state is written only when it changes. commit stores it synchronously before the
            // notification is rebuilt from it.
            SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.RUNNING).commit();
        }
        updateSyncNotification();
    }

    /**
     * Rebuilds notification 2 from the stored state. RUNNING shows Pause, PAUSED shows Resume,
     * WAITING_FOR_NETWORK shows no extra button, and all three show Abort. Any other state cancels
     * the notification.
     */
    public static void updateSyncNotification() {
        final Context context = MyApplication.getInstance();
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        final InitialSyncState state = state();
        // The actions are cleared on every call because the builder is shared. Otherwise buttons
        // from earlier calls would pile up.
        mBuilder.mActions = new ArrayList<NotificationCompat.Action>();
        if (state != InitialSyncState.RUNNING && state != InitialSyncState.PAUSED
                && state != InitialSyncState.WAITING_FOR_NETWORK) {
            // Not downloading a trail: no notification.
            notificationManager.cancel(2);
            // The id here must match the one used in notify below, or a cancelled notification
            // would stay on screen.
            return;
        }
        if (state == InitialSyncState.RUNNING) {
            mBuilder.setContentText("Downloading " + SP.getDef().getString("SELECTED_SELECTOR_LONGNAME", "trail") + " ...");
            mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_pause,
                    "Pause", broadcast(context, "com.taldatra.app.PAUSE", 12361)).build());
        } else if (state == InitialSyncState.WAITING_FOR_NETWORK) {
            mBuilder.setContentText("Waiting for network ...");
        } else {
            mBuilder.setContentText("Trail download paused ...");
            mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_play,
                    "Resume", broadcast(context, "com.taldatra.app.RESUME", 12362)).build());
        }
        mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.alerts_and_states_error,
                "Abort", broadcast(context, "com.taldatra.app.ABORT", 12363)).build());

        notificationManager.notify(2, mBuilder.build());
    }

    private static PendingIntent broadcast(final Context context, final String action, final int requestCode) {
        // The intent names SyncNotificationReceiver explicitly and carries its action string.
        final Intent intent = new Intent(action).setClass(context, SyncNotificationReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static SQLiteDatabase database() {
        final ContentProviderClient client = MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER);
        try {
            // getLocalContentProvider returns a provider only when it runs in this process, and
            // this cast and field access depend on that. The client is released in every case,
            // whether the return succeeds or throws.
            return ((MasterProvider) client.getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        } finally {
            client.release();
        }
    }
}
