// Stand-in for TaldaTra's HAMP backend (its server can't be had here): the state of the HAMP server
// stand-in (HampServer) and the work of its calls, kept in memory, starting from the trail data file.
//
// Records (users, selectors, points, relations, tracks) are kept at their newest version; each
// change is a new version in a new changeset, and downloads give what changed after a changeset.
// Sign-in: the id token of createUser must be a JWT-shaped token (three '.'-separated base64url
// parts) whose payload names "aud" = the app's server client id (the server_client_id setting),
// a non-empty "sub" (the account) and an "exp" (seconds) still to come; the signature part is not
// checked. Any other token is refused with HAMPUserException(BAD_DATA_FORMAT, "token"). A signed-in
// user gets an authentication token valid for 30 days, which uploads must carry.
package com.taldatra.hampserver;

import com.taldatra.hamp.authentication.Authentication;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.sync.Sync;
import com.taldatra.hamp.type.AnalyticsAggregate;
import com.taldatra.hamp.type.AnalyticsSubmit;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Changeset;
import com.taldatra.hamp.type.Contest;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.Datastatus;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.PathPoint;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Response;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both Thrift service interfaces from one object. Every public entry point is synchronized
 * on the store, so calls from the HTTP server's threads see one state; the private helpers run
 * only under that lock (addStatus re-enters download, which works because Java locks are
 * reentrant).
 */
@SuppressWarnings("rawtypes")
public final class HampStore implements Authentication.Iface, Sync.Iface {

    /**
     * Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000. The long first factor
     * keeps the product from overflowing int, whose maximum is about 2.15 billion.
     */
    private static final long TOKEN_LIFETIME_MSEC = 30L * 24 * 3600 * 1000;
    /** The datatypes a trail's data comes in, and the trail list (selector 0). */
    private static final Datatype[] TRAIL_DATATYPES = {Datatype.USER, Datatype.POINT, Datatype.TRACK,
            Datatype.RELATION, Datatype.ANALYTICS, Datatype.CONTEST};

    /**
     * The value the "aud" claim of an id token must equal in accountOf.
     */
    private final String mServerClientId;
    /**
     * Only the six datatypes put in by the constructor get a map here, keyed by record id in
     * ascending order and holding the newest version only; analytics live in mAggregates instead.
     */
    private final Map<Datatype, Map<Long, TBase>> mRecords = new EnumMap<>(Datatype.class);
    /** The trails' offline maps: data statuses of datatype MAP, served with their trail's. */
    private final List<Datastatus> mMaps = new ArrayList<>();
    /**
     * Keyed by changeset id in a TreeMap, so newChangeset can take lastKey + 1 and response can
     * attach a record's changeset by its changeset_id.
     */
    private final Map<Long, Changeset> mChangesets = new TreeMap<>();
    /**
     * Keyed by target id and event type joined with '/', so repeated events for the same pair add
     * up in one aggregate.
     */
    private final Map<String, AnalyticsAggregate> mAggregates = new TreeMap<>();
    /**
     * Maps a sign-in account (the "sub" claim) to its user id, so a second createUser for the same
     * account reuses the user.
     */
    private final Map<String, Long> mAccounts = new HashMap<>();
    private final Map<String, long[]> mSessions = new HashMap<>(); // token -> {user id, expiration}
    /**
     * Insertion-ordered: a repeated registration id is kept once, at its first position.
     */
    private final Set<String> mRegIds = new LinkedHashSet<>();
    private final SecureRandom mRandom = new SecureRandom();
    /** The last id given out; the data file's ids stay below 1000. */
    private long mLastId = 1000;

    /**
     * Sorts the trail file's records into changesets, offline map statuses and the per-datatype
     * maps. The maps must exist before reading, because each plain record is put into the map of
     * its datatype.
     */
    HampStore(String serverClientId, File dataFile, int tileServerPort) throws IOException {
        mServerClientId = serverClientId;
        for (Datatype dt : new Datatype[] {Datatype.USER, Datatype.SELECTOR, Datatype.POINT, Datatype.TRACK, Datatype.RELATION, Datatype.CONTEST}) {
            mRecords.put(dt, new TreeMap<>());
        }
        for (TBase record : TrailFile.read(dataFile, tileServerPort)) {
            if (record instanceof Changeset) {
                mChangesets.put(((Changeset) record).id, (Changeset) record);
            } else if (record instanceof Datastatus) {
                mMaps.add((Datastatus) record);
            } else {
                // The datatype comes from the class name upper-cased, e.g. a Track record goes to
                // Datatype.TRACK. Enum valueOf throws IllegalArgumentException when no constant
                // has that name.
                mRecords.get(Datatype.valueOf(record.getClass().getSimpleName().toUpperCase())).put(TrailFile.num(record, "id"), record);
            }
        }
        // Runs only after the whole file is read, so every trail (selector) is known when the
        // users' privilege maps are built.
        for (TBase user : mRecords.get(Datatype.USER).values()) {
            grantPrivileges((User) user);
        }
    }

    /** The newest version of a record the server holds, or null. */
    public synchronized TBase record(Datatype datatype, long id) {
        // Hands out the stored object itself, not a copy, so a caller that changes it changes the
        // server's state.
        return mRecords.get(datatype).get(id);
    }

    /** The push registration ids handed in by devices with nobody signed in. */
    public synchronized Set<String> nonLoggedInRegIds() {
        // A copy, so the caller can iterate it outside the lock; it keeps submission order.
        return new LinkedHashSet<>(mRegIds);
    }

    // Authentication

    @Override
    public synchronized AuthenticationResult createUser(String token, User user) throws HAMPUserException {
        // A bad id token throws here, before any state changes.
        String account = accountOf(token);
        Long id = mAccounts.get(account);
        User stored;
        // A new account needs a display name. The caller's user is deep-copied, so it is left
        // unchanged, and the new user's first changeset is credited to its own new id.
        if (id == null) {
            if (user == null || user.displayname == null || user.displayname.trim().isEmpty()) {
                throw new HAMPUserException(HAMPErrorCode.DATA_REQUIRED).setParameter("User.displayname");
            }
            stored = user.deepCopy();
            id = ++mLastId;
            Changeset cs = newChangeset(id);
            TrailFile.set(stored, "id", id);
            TrailFile.set(stored, "version", 1L);
            TrailFile.set(stored, "changeset_id", cs.id);
            TrailFile.set(stored, "deleted", 0L);
            // The proxy id map passed here is discarded. The response below gets a fresh empty
            // map, so ids given to the user's new parts are not reported back.
            assignIds(stored, id, cs.id, new HashMap<>());
            grantPrivileges(stored);
            mRecords.get(Datatype.USER).put(id, stored);
            mAccounts.put(account, id);
        } else {
            // For a known account the uploaded user is ignored and the stored one is returned.
            stored = (User) mRecords.get(Datatype.USER).get(id);
        }
        long now = System.currentTimeMillis();
        // Encodes 16 random bytes as 32 hex digits. BigInteger(1, …) is never negative, and %032x
        // pads with leading zeros, so the token always has 32 characters.
        String authToken = String.format("%032x", new java.math.BigInteger(1, mRandom.generateSeed(16)));
        // Each sign-in adds a session; earlier tokens of the same user stay valid until they
        // expire.
        mSessions.put(authToken, new long[] {id, now + TOKEN_LIFETIME_MSEC});
        AuthenticationResult result = new AuthenticationResult();
        TrailFile.set(result, "id", id);
        TrailFile.set(result, "currentTime", now);
        TrailFile.set(result, "authenticationToken", authToken);
        TrailFile.set(result, "expiration", now + TOKEN_LIFETIME_MSEC);
        result.response = response(Datatype.USER, stored, new HashMap<>());
        return result;
    }

    @Override
    public synchronized void submitNonLoggedInRegID(String regId) throws HAMPUserException {
        // Null and empty ids are refused; a duplicate is kept once by the set.
        if (regId == null || regId.isEmpty()) {
            throw new HAMPUserException(HAMPErrorCode.DATA_REQUIRED).setParameter("regId");
        }
        mRegIds.add(regId);
    }

    // Sync

    @Override
    public synchronized Set<Datastatus> getDatastatus(String authenticationToken, long selector_id) {
        // The token is not read, so no sign-in is needed. The trail list (selector 0) always gets
        // a status, even for an unknown selector_id. Trail datatypes and offline maps are added
        // only for a known trail, and addStatus leaves out datatypes with nothing to download.
        Set<Datastatus> statuses = new HashSet<>();
        addStatus(statuses, 0, Datatype.SELECTOR);
        if (mRecords.get(Datatype.SELECTOR).containsKey(selector_id)) {
            for (Datatype dt : TRAIL_DATATYPES) addStatus(statuses, selector_id, dt);
            for (Datastatus map : mMaps) if (map.selector_id == selector_id) statuses.add(map);
        }
        return statuses;
    }

    @Override
    public synchronized List<Response> download(String authenticationToken, long selector_id, Datatype datatype,
                                                long since_changeset_id, int max_records) {
        List<Response> out = new ArrayList<>();
        // Analytics ignore the selector and paging: at most one Response, holding every aggregate
        // changed after since_changeset_id.
        if (datatype == Datatype.ANALYTICS) {
            Set<AnalyticsAggregate> aggregates = new HashSet<>();
            for (AnalyticsAggregate a : mAggregates.values()) {
                if (a.changeset_id > since_changeset_id) aggregates.add(a);
            }
            if (!aggregates.isEmpty()) {
                Response r = new Response();
                r.analyticsAggregateSet = aggregates;
                out.add(r);
            }
            return out;
        }
        long lastChangeset = -1;
        for (TBase record : changedSince(selector_id, datatype, since_changeset_id)) {
            long cs = TrailFile.num(record, "changeset_id");
            // Pages stop only at a changeset boundary, so one changeset's records are never split;
            // max_records 0 or less means no limit. With max 2 and changesets 5, 6, 6, 7, the page
            // holds 5, 6, 6: the third record shares changeset 6 with the one before, and the loop
            // breaks at 7.
            if (max_records > 0 && out.size() >= max_records && cs != lastChangeset) break;
            out.add(response(datatype, record, null));
            lastChangeset = cs;
        }
        return out;
    }

    @Override
    public synchronized Response upload(String authenticationToken, Response request) throws HAMPUserException {
        // An unknown or expired session throws before the request is read.
        long userId = userOf(authenticationToken);
        Datatype datatype = null;
        TBase record = null;
        // Takes the request field named after each datatype in lower case, e.g. "point". EnumMap
        // iterates in enum order, so if several fields are set the last one wins. The record is
        // deep-copied, so later changes leave the request as sent.
        for (Datatype dt : mRecords.keySet()) {
            if (dt == Datatype.CONTEST) continue; // contests come from the server only
            Object v = request == null ? null : TrailFile.get(request, dt.name().toLowerCase());
            if (v != null) {
                datatype = dt;
                record = ((TBase) v).deepCopy();
            }
        }
        if (record == null) {
            throw new HAMPUserException(HAMPErrorCode.DATA_REQUIRED).setParameter("request");
        }
        long id = TrailFile.num(record, "id");
        // A user may upload only their own user record.
        if (datatype == Datatype.USER && id != userId) {
            throw new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT).setParameter("User.id");
        }
        if (record instanceof User && (((User) record).displayname == null || ((User) record).displayname.trim().isEmpty())) {
            throw new HAMPUserException(HAMPErrorCode.DATA_REQUIRED).setParameter("User.displayname");
        }
        Map<Long, Long> proxyIds = new HashMap<>();
        // An id of 0 or less is the client's proxy id and gets the next server id, reported back
        // in proxyidmap. For example, proxy -3 with mLastId 1007 becomes 1008, giving the map {-3:
        // 1008}.
        if (id <= 0) {
            proxyIds.put(id, ++mLastId);
            id = mLastId;
        }
        TBase old = mRecords.get(datatype).get(id);
        Changeset cs = newChangeset(userId);
        TrailFile.set(record, "id", id);
        // The version goes up by one from the stored version. owner_id stays that of the first
        // uploader, so another user's edit does not change the owner.
        TrailFile.set(record, "version", old == null ? 1L : TrailFile.num(old, "version") + 1);
        TrailFile.set(record, "changeset_id", cs.id);
        if (TrailFile.has(record, "owner_id")) {
            TrailFile.set(record, "owner_id", old == null ? userId : TrailFile.num(old, "owner_id"));
        }
        // A missing or unset deleted flag becomes 0.
        if (!TrailFile.has(record, "deleted") || TrailFile.get(record, "deleted") == null) {
            TrailFile.set(record, "deleted", 0L);
        }
        // Runs after the record's own id is taken, so the new parts get later ids, all noted in
        // the same proxyIds returned to the client.
        assignIds(record, userId, cs.id, proxyIds);
        // grantPrivileges fills the privilege map only when the upload left it empty or unset.
        if (record instanceof User) grantPrivileges((User) record);
        mRecords.get(datatype).put(id, record);
        return response(datatype, record, proxyIds);
    }

    @Override
    public synchronized void submitAnalytics(String authenticationToken, List<AnalyticsSubmit> analytics) {
        // An empty or null batch makes no changeset. A batch shares one changeset credited to user
        // 0, and every aggregate it touches is stamped with it.
        if (analytics == null || analytics.isEmpty()) return;
        Changeset cs = newChangeset(0);
        for (AnalyticsSubmit event : analytics) {
            String key = event.target_id + "/" + event.event_type;
            AnalyticsAggregate a = mAggregates.get(key);
            if (a == null) {
                a = new AnalyticsAggregate();
                TrailFile.set(a, "target_id", event.target_id);
                TrailFile.set(a, "event_type", event.event_type);
                TrailFile.set(a, "value", 0);
                mAggregates.put(key, a);
            }
            // Adds the event's value, or 1 when the value is unset. Two events without a value and
            // then one with value 5 bring a new aggregate from 0 to 7.
            TrailFile.set(a, "value", a.value + (event.isSetValue() ? event.value : 1));
            TrailFile.set(a, "changeset_id", cs.id);
            TrailFile.set(a, "timestamp", cs.committime);
        }
    }

    // Work

    private void addStatus(Set<Datastatus> statuses, long selectorId, Datatype datatype) {
        // Measures a status by running a full download (since 0, no limit). Bytes are the sizes of
        // the Responses serialized with TSerializer's default binary protocol. Records count one
        // per Response, or the aggregates for analytics. The newest changeset seen becomes
        // version, changeset_id and max_changeset_id.
        long max = 0;
        long records = 0;
        long bytes = 0;
        try {
            for (Response r : download(null, selectorId, datatype, 0, 0)) {
                bytes += new TSerializer().serialize(r).length;
                records += r.analyticsAggregateSet != null ? r.analyticsAggregateSet.size() : 1;
                max = Math.max(max, r.changeset != null ? r.changeset.id : maxChangeset(r.analyticsAggregateSet));
            }
        } catch (TException e) {
            // Turned unchecked because getDatastatus declares no checked exception.
            throw new IllegalStateException(e);
        }
        // A datatype with nothing to download gets no status.
        if (records == 0) return;
        Selector selector = (Selector) mRecords.get(Datatype.SELECTOR).get(selectorId);
        Datastatus ds = new Datastatus();
        // Unique per trail and datatype while datatype values stay below 100; for example,
        // selector 3 with a datatype of value 2 gives id 302.
        TrailFile.set(ds, "id", selectorId * 100 + datatype.getValue());
        TrailFile.set(ds, "version", max);
        TrailFile.set(ds, "changeset_id", max);
        TrailFile.set(ds, "datatype", datatype);
        TrailFile.set(ds, "selector_id", selectorId);
        TrailFile.set(ds, "filename", selectorId + "_" + datatype.name().toLowerCase() + ".hb");
        // Selector 0 (or any id without a selector record) is named as the list of all trails.
        TrailFile.set(ds, "shortname", selector != null ? selector.shortname : "trails");
        TrailFile.set(ds, "longname", selector != null ? selector.longname : "All trails");
        TrailFile.set(ds, "recordsavailable", records);
        TrailFile.set(ds, "bytesavailable", bytes);
        TrailFile.set(ds, "max_changeset_id", max);
        TrailFile.set(ds, "deleted", 0L);
        statuses.add(ds);
    }

    /**
     * Used for analytics Responses, which carry no changeset; an empty set gives 0.
     */
    private static long maxChangeset(Set<AnalyticsAggregate> aggregates) {
        long max = 0;
        for (AnalyticsAggregate a : aggregates) max = Math.max(max, a.changeset_id);
        return max;
    }

    /** The records of a datatype on a trail (users and trails: all) changed after a changeset, oldest first. */
    private List<TBase> changedSince(long selectorId, Datatype datatype, long since) {
        // Users and selectors belong to every trail. Other records must list selectorId in
        // selector_ids; a record without that field is never on a trail.
        List<TBase> out = new ArrayList<>();
        for (TBase record : mRecords.get(datatype).values()) {
            Object selectors = TrailFile.has(record, "selector_ids") ? TrailFile.get(record, "selector_ids") : null;
            boolean onTrail = datatype == Datatype.USER || datatype == Datatype.SELECTOR
                    || selectors != null && ((Set) selectors).contains(selectorId);
            if (onTrail && TrailFile.num(record, "changeset_id") > since) out.add(record);
        }
        // The maps iterate by record id, so this sort puts the records in changeset order.
        // List.sort is stable, so records of one changeset stay in id order.
        out.sort((a, b) -> Long.compare(TrailFile.num(a, "changeset_id"), TrailFile.num(b, "changeset_id")));
        return out;
    }

    private Response response(Datatype datatype, TBase record, Map<Long, Long> proxyIds) {
        Response r = new Response();
        // Contests go into contestSet; every other datatype goes into the Response field named
        // after it, the same naming upload reads.
        if (datatype == Datatype.CONTEST) {
            r.contestSet = new HashSet<>(Collections.singleton((Contest) record));
        } else {
            TrailFile.set(r, datatype.name().toLowerCase(), record);
        }
        r.changeset = mChangesets.get(TrailFile.num(record, "changeset_id"));
        r.proxyidmap = proxyIds;
        return r;
    }

    /**
     * Ids continue after the highest changeset held, including those from the trail file, and
     * start at 1 when there are none. The cast holds because the field is a TreeMap.
     */
    private Changeset newChangeset(long userId) {
        long now = System.currentTimeMillis();
        long id = mChangesets.isEmpty() ? 1 : ((TreeMap<Long, Changeset>) mChangesets).lastKey() + 1;
        Changeset cs = new Changeset();
        TrailFile.set(cs, "id", id);
        TrailFile.set(cs, "user_id", userId);
        TrailFile.set(cs, "createtime", now);
        TrailFile.set(cs, "closetime", now);
        TrailFile.set(cs, "committime", now);
        TrailFile.set(cs, "numchanges", 1);
        mChangesets.put(id, cs);
        return cs;
    }

    /**
     * Gives the new parts of a record (proxy ids <= 0: resources, a track's path and path points,
     * a user's location histories and crumbs) server ids, noting each in proxyIds.
     */
    private void assignIds(TBase record, long userId, long changesetId, Map<Long, Long> proxyIds) {
        // Only resources with an id of 0 or less are new. They get a server id and version 1, this
        // changeset and the uploader as owner; existing resources are left as sent.
        if (TrailFile.has(record, "resources") && TrailFile.get(record, "resources") != null) {
            for (Object o : (Collection) TrailFile.get(record, "resources")) {
                Resource res = (Resource) o;
                if (res.id <= 0) {
                    proxyIds.put(res.id, ++mLastId);
                    res.setId(mLastId).setVersion(1).setChangeset_id(changesetId).setOwner_id(userId).setData_version(1);
                    res.setDeleted(0);
                }
            }
        }
        // The path is re-numbered only when new, but its changeset_id and owner_id are set to this
        // upload's on every upload.
        if (TrailFile.has(record, "path") && TrailFile.get(record, "path") != null) {
            TBase path = (TBase) TrailFile.get(record, "path");
            newId(path, proxyIds);
            TrailFile.set(path, "changeset_id", changesetId);
            TrailFile.set(path, "owner_id", userId);
            if (TrailFile.get(path, "pathpoints") != null) {
                for (Object pp : (List) TrailFile.get(path, "pathpoints")) newId((PathPoint) pp, proxyIds);
            }
        }
        // New location histories and their crumbs get server ids the same way.
        if (record instanceof User && ((User) record).user_location_history_set != null) {
            for (UserLocationHistory history : ((User) record).user_location_history_set) {
                newId(history, proxyIds);
                if (history.crumbs != null) {
                    for (Crumb crumb : history.crumbs) newId(crumb, proxyIds);
                }
            }
        }
    }

    /**
     * Parts with a positive id are left alone. If the same proxy id appears twice, the map keeps
     * the later server id.
     */
    private void newId(TBase part, Map<Long, Long> proxyIds) {
        long id = TrailFile.num(part, "id");
        if (id <= 0) {
            proxyIds.put(id, ++mLastId);
            TrailFile.set(part, "id", mLastId);
            TrailFile.set(part, "version", 1L);
        }
    }

    /** A user may add and edit points, towns, tracks, photos and comments on every trail (no deleting). */
    private void grantPrivileges(User user) {
        // A user who already has privileges is left as is. Otherwise every privilege with a value
        // below 600 whose name does not start with DELETE_ is granted on each trail known now;
        // trails added later are not in an existing map.
        if (user.privilege_map != null && !user.privilege_map.isEmpty()) return;
        Set<PrivilegeType> hiker = EnumSet.noneOf(PrivilegeType.class);
        for (PrivilegeType p : PrivilegeType.values()) {
            if (p.getValue() < 600 && !p.name().startsWith("DELETE_")) hiker.add(p);
        }
        Map<Long, Set<PrivilegeType>> map = new HashMap<>();
        // Each trail gets its own set, so changing one trail's privileges leaves the others
        // unchanged.
        for (Long selector : mRecords.get(Datatype.SELECTOR).keySet()) map.put(selector, new HashSet<>(hiker));
        TrailFile.set(user, "privilege_map", map);
    }

    private String accountOf(String idToken) throws HAMPUserException {
        // A null token becomes an empty array and is refused below. The token must have exactly
        // three parts, and only the middle one is decoded.
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length == 3) {
            try {
                // The URL-safe decoder accepts the unpadded parts JWTs use. Malformed base64 and a
                // non-numeric exp both throw an IllegalArgumentException, since
                // NumberFormatException is a subclass, and fall through to the refusal.
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                String sub = claim(payload, "sub");
                String exp = claim(payload, "exp");
                if (mServerClientId.equals(claim(payload, "aud")) && sub != null && !sub.isEmpty()
                        && exp != null && Long.parseLong(exp) * 1000 > System.currentTimeMillis()) {
                    return sub;
                }
            } catch (IllegalArgumentException e) {
                // not base64 or not a number: refused below
            }
        }
        throw new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT).setParameter("token");
    }

    private static String claim(String json, String name) {
        // A regex, not a JSON parser: it takes the first "name": followed by a quoted string
        // (group 1) or an integer (group 2). An array value such as "aud":["x"] does not match and
        // gives null.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?[0-9]+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private long userOf(String authenticationToken) throws HAMPUserException {
        long[] session = authenticationToken == null ? null : mSessions.get(authenticationToken);
        // Unknown, null and expired tokens are all refused; a session is still valid at its exact
        // expiration millisecond.
        if (session == null || session[1] < System.currentTimeMillis()) {
            throw new HAMPUserException(HAMPErrorCode.DATA_REQUIRED).setParameter("authenticationToken");
        }
        return session[0];
    }
}
