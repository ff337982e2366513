/*
 * Fills the master provider with a small linked trail and then runs the loaders' queries against
 * it. The trail has user 50 with changeset 500, point 1 with one tag, relation 7 tagged as a town
 * that holds point 1, and track 9. All three are mapped to selector 3, the point has a mileage on
 * track 9, and SELECTED_TRAIL is set to 3. The list query must show the town with one child, and
 * most other loaders only need to return non-null. The feed must show the point as a new point for
 * each sort and for both searches.
 */
package com.taldatra.app.loaders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterHelper;
import com.taldatra.app.util.Enums.EventType;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Datatype;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The schema serves the loaders' SQL (list, map, feed, leaderboard, detail pages, contests, trail
 * picker): each runs without an SQL error on a trail with a point, a town holding it, a track and a
 * hiker, and the views put the town and the feed's events where their readers look.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSchemaQueriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Arguments alternate key and value, and each value is stored as its string form.
     */
    private void insert(Uri uri, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        resolver.insert(uri, cv);
    }

    @Before
    public void trail() {
        insert(MasterContract.Users.CONTENT_URI, "id", 50, "version", 1, "changeset_id", 500, "displayname", "Ann", "deleted", 0);
        insert(MasterContract.Changesets.CONTENT_URI, "id", 500, "user_id", 50, "committime", 1000);
        insert(MasterContract.Points.CONTENT_URI, "id", 1, "version", 1, "changeset_id", 500, "name", "Spring",
                "late6", 47000000, "lone6", -121000000, "deleted", 0);
        insert(MasterContract.Tags.CONTENT_URI, "target_id", 1, "target_version", 1, "k", "w", "v", "s:1");
        insert(MasterContract.Relations.CONTENT_URI, "id", 7, "version", 1, "changeset_id", 500, "deleted", 0);
        insert(MasterContract.Tags.CONTENT_URI, "target_id", 7, "target_version", 1, "k", "type", "v", "town");
        insert(MasterContract.Tags.CONTENT_URI, "target_id", 7, "target_version", 1, "k", "name", "v", "Townville");
        insert(MasterContract.RelationMembers.CONTENT_URI, "relation_id", 7, "relation_version", 1, "sequence_id", 1,
                "node_id", 1, "member_type", "point");
        insert(MasterContract.Tracks.CONTENT_URI, "id", 9, "version", 1, "changeset_id", 500, "name", "Main", "deleted", 0);
        // Each record is mapped to selector 3, the trail stored below as SELECTED_TRAIL, so
        // trail-filtered queries include them.
        for (long target : new long[]{1, 7, 9}) {
            insert(MasterContract.SelectorMap.CONTENT_URI, "target_id", target, "target_version", 1, "selector_id", 3);
        }
        insert(MasterContract.Mileages.CONTENT_URI, "target_id", 1, "target_version", 1, "selector_id", 3, "walk_hash", 0,
                "track_id", 9, "isextratrack", 0, "mileagee5", 1234500);
        // commit stores the trail synchronously, before any loader reads it.
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3L).commit();
    }

    @Test
    public void listMapAndDetailQueriesRun() {
        // Only the sort and the limit and offset (50, 0) are given; the null arguments leave the
        // list unfiltered.
        MasterHelper.SpecifiedQuery sq = BrowseLoaderNoObserver.constructSpecifiedQueryStatic(null, null, null, SortEnum.BY_TIME, 50, 0);
        boolean townListed = false;
        try (Cursor c = resolver.query(sq.uri, sq.projection, sq.selection, sq.selectionArgs, sq.sortOrder)) {
            while (c.moveToNext()) {
                // The town row must be a relation named from its name tag, with children "1" for
                // its one member, point 1.
                townListed |= c.getInt(c.getColumnIndexOrThrow("datasetType")) == Datatype.RELATION.getValue()
                        && "Townville".equals(c.getString(c.getColumnIndexOrThrow("name")))
                        && "1".equals(c.getString(c.getColumnIndexOrThrow("children")));
            }
        }
        assertTrue(townListed);
        assertNotNull(new TreeLoaderNoObserver(context).loadInBackground());
        assertNotNull(new DetailObjectOrderLoader(context).loadInBackground());
        assertNotNull(new FullTownLoaderTask().loadInBackground(7, Optional.<Long>absent()));
        assertNotNull(FullTrackLoaderTask.loadInBackground(9, Optional.<Long>absent()));
        assertNotNull(new FullSelectorListLoader(context).loadInBackground());
        // The cursor is closed straight away, because this test only needs the query to run.
        new ContestCursorLoader().loadInBackground().close();
    }

    @Test
    public void feedAndLeaderboardQueriesRunForEachSortAndSearch() {
        for (SortEnum sort : new SortEnum[]{SortEnum.BY_TIME, SortEnum.BY_HIKER_NAME, SortEnum.BY_RECORD_NAME}) {
            for (String search : new String[]{null, "Spr"}) {
                // Sort and search are read from preferences, so they are written before each load.
                // "Spr" is the start of "Spring", so the point stays in the results.
                SP.getDef().edit().putInt("FEED_SORT_TYPE", sort.convert()).putString("FEED_SEARCH_QUERY", search).commit();
                boolean newPointShown = false;
                // The loaders are created as anonymous subclasses and called directly.
                try (Cursor feed = new FeedLoader() {}.loadInBackground()) {
                    while (feed.moveToNext()) {
                        newPointShown |= feed.getInt(feed.getColumnIndexOrThrow("eventtype")) == EventType.POINTNEW.mValue
                                && "Spring".equals(feed.getString(feed.getColumnIndexOrThrow("recordname")));
                    }
                }
                // The message names the sort and search, so a failure shows which combination lost
                // the point.
                assertTrue(sort + " " + search, newPointShown);
                new LeaderboardLoader() {}.loadInBackground().close();
            }
        }
    }
}
