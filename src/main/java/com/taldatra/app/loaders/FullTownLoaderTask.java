/*
 * Assembles a FullTownDetail for one town relation on a background thread. loadInBackground first
 * resolves which version to show and returns null if the town has no stored version. It then reads
 * the relation, groups the town's points by matching attribute, queries the version history, and
 * loads comments, photos and the view count through inherited helpers. The contents and history
 * queries skip the content resolver and use the provider's SQLiteOpenHelper directly, so they only
 * work with the provider in the same process. An IllegalArgumentException or
 * NoSuchAlgorithmException is printed and turns into a null result.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;

public final class FullTownLoaderTask extends FullBaseLoaderTask {

    // Returns the overridden version if given, else the latest stored version, or -1 if none exists.
    private static long getActualVersion(long town_id, Optional<Long> overriddenVersion) {
        Cursor c;
        long version;

        // A version of 0 counts as not given, so both 0 and an empty Optional lead to the lookup
        // of the latest version.
        if(overriddenVersion.isPresent() && overriddenVersion.get() != 0) {
            version = overriddenVersion.get();
        } else {
            // Grouping by id with an id filter yields at most one row, holding MAX(version); an
            // unknown id yields no row, which is the -1 case.
            c = MyApplication.getInstance().getContentResolver().query(
                    MasterContract.Relations.CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "id").build(),
                    new String[]{"MAX(version) version"}, "id=?", new String[]{String.valueOf(town_id)}, null);
            try {
                if(c == null || c.getCount() == 0) {
                    return -1;
                }
                c.moveToFirst();
                version = c.getLong(c.getColumnIndexOrThrow("version"));
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }

        return version;
    }

    public FullTownDetail loadInBackground(long town_id,
                                                Optional<Long> overriddenVersion) {
        long version;
        Relation r;
        Cursor photos, versions, comments;
        TreeMap<Attribute, List<Point>> townContents;
        FullTownDetail result;

        try {
            version = getActualVersion(town_id, overriddenVersion);
            if(version == -1) {
                return null;
            }
            // The relation is read with the caller's Optional, while contents, comments and photos
            // use the resolved version.
            r = new RelationWrapper().read(town_id,
                                           overriddenVersion,
                                           false, false, ReadType.USER);

            townContents = loadTownContents(town_id, version);
            MasterProvider provider;
            // getLocalContentProvider hands back the provider object only when it runs in this
            // process, which is what makes the cast and direct database access possible.
            provider = (MasterProvider)MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
            // Lists every non-deleted version of the town, newest first, with commit time and the
            // committer's display name. The users subquery collapses each user to one row, so the
            // join cannot duplicate a version. The cursor stays open and goes to FullTownDetail.
            versions = provider.myOpenHelper.getWritableDatabase().rawQuery(
                    "SELECT a.id, a.version, b.committime, umax.displayname, b.user_id " +
                    " FROM relations a " +
                    " LEFT JOIN changesets b ON ( a.changeset_id = b.id ) " +
                    " LEFT JOIN  ( SELECT id, MAX(version) version, displayname FROM users GROUP BY id ) AS umax " +
                    " ON ( b.user_id = umax.id ) " +
                    " WHERE a.id=? AND a.deleted=0 GROUP BY a.id, a.version ORDER BY a.version DESC; ",
                    new String[]{String.valueOf(town_id)});
            comments = loadCommentsCursor(town_id, version);
            photos = loadPhotosCursor(town_id, version);
            Optional<Pair<Integer, Long>> views;
            views = loadNumberOfViews(town_id);
            result = new FullTownDetail(r, townContents, versions, photos, comments, views);
        } catch (IllegalArgumentException | NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }


    private TreeMap<Attribute, List<Point>> loadTownContents(long relation_id,
                                                             long relation_version)
    throws NoSuchAlgorithmException {
        // Names are compared ignoring case, so attributes named "Cafe" and "cafe" share one map
        // key, and the key inserted first is kept.
        final Comparator<Attribute> comparatorAlpha = new Comparator<Attribute>() {
            @Override
            public final int compare(Attribute lhs, Attribute rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.mName, rhs.mName);
            }
        };
        TreeMap<Attribute, List<Point>> ret;
        ret = new TreeMap<Attribute, List<Point>>(comparatorAlpha);

        final String q;
        // Gives one row per point in the town at the given relation version. group_concat joins
        // all tag keys and all tag values with RECORD_SEPARATOR_STRING, so getAttributeSet can
        // split them side by side. HAVING p.deleted=0 also drops rows where no point matched,
        // because NULL=0 is not true.
        q = new StringBuilder(" SELECT p.id id, p.version version, p.name name, p.description description, ")
                .append(" group_concat(t.k,\"").append(Constants.RECORD_SEPARATOR_STRING).append("\") ks, ")
                .append(" group_concat(t.v,\"").append(Constants.RECORD_SEPARATOR_STRING).append("\") vs ")
                .append(" FROM ")
                .append("(SELECT * FROM town_contents WHERE relation_id=").append(relation_id)
                .append(" AND relation_version=").append(relation_version).append(") tc ")
                .append(" LEFT JOIN points p ON (tc.point_id=p.id AND tc.point_version=p.version) ")
                .append(" LEFT JOIN tags t ON (t.target_id=p.id AND t.target_version=p.version) GROUP BY p.id HAVING p.deleted=0")
                .toString();

        MasterProvider provider;
        provider = (MasterProvider)MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        SQLiteDatabase db = provider.myOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery(q, null);
        SortedSet<Pair<Attribute,Boolean>> maybe_match_names;
        Point point_proto;
        long id;
        long version;
        String name;
        String description;
        String ks;
        String vs;


        try {
            if (c != null && !c.isClosed() && c.moveToFirst()) {
                do {
                    id = c.getLong(c.getColumnIndexOrThrow("id"));
                    version = c.getLong(c.getColumnIndexOrThrow("version"));
                    name = c.getString(c.getColumnIndexOrThrow("name"));
                    description = c.getString(c.getColumnIndexOrThrow("description"));
                    ks = c.getString(c.getColumnIndexOrThrow("ks"));
                    vs = c.getString(c.getColumnIndexOrThrow("vs"));
                    // Returns attribute and flag pairs; only pairs with a true flag are placed in
                    // the map.
                    maybe_match_names = Attributes.getInstance().getAttributeSet(ks, vs);

                    // A single Point object goes into every list whose attribute it matches. A
                    // point tagged with two matching attributes therefore appears in both lists as
                    // the same instance.
                    point_proto = new Point().setId(id).setVersion(version);
                    point_proto.name = name;
                    point_proto.description = description;

                    for(Pair<Attribute, Boolean> p : maybe_match_names) {
                        if(p.second == true) {
                            // builds TreeMap for String matching.
                            if(ret.containsKey(p.first) == false) {
                                // attribute does not exist in map. Create entry.
                                ret.put(p.first, new ArrayList<Point>());
                            }
                            // attribute exists in map. Add location to List for this attribute.
                            ret.get(p.first).add(point_proto);
                        }
                    }
                } while(c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }
}
