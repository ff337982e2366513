/*
 * Writes a small trail straight into the master database and checks the rows TreeLoader builds
 * from it, before and after an attribute filter. trail writes two towns and four points through
 * town, point, tag and mileage. Every row is tied to trail 3 through selector_map and given a
 * mileage in 1e-5 miles. trail also stores the collapse map that opens the segment between the
 * towns; the other test class calls it to get the same data. ids reads each row's DataHolder id,
 * so the expected lists fix the row order.
 */
package com.taldatra.app.adapters.lists;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.taldatra.app.activity.CustomAttributeFilter;
import com.taldatra.app.activity.CustomAttributeFilters;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.filtering.MatrixCursor;
import com.taldatra.app.loaders.TreeLoader;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The trail list's tree, built by TreeLoader from the database, and its attribute filter. */
@RunWith(RobolectricTestRunner.class)
public class TreeLoaderTest {
    /**
     * TRAIL is the selector id every written row is mapped to.
     */
    private static final long TRAIL = 3, TOWN_A = 100, TOWN_B = 200;

    @Before
    public void setUp() {
        trail();
    }

    /** Two towns of trail 3 with the segment between them open, and a spring and a saddle on it. */
    public static void trail() {
        town(TOWN_A, "Aville", 0);
        town(TOWN_B, "Beetown", 1000000);
        // A trailhead's ta tag holds the id of the town it leads to, or several ids separated by
        // commas, as townsSharingAnAccessPointAreBothListed writes.
        point(1, "A trailhead", 0, "ta", String.valueOf(TOWN_A));
        point(2, "B trailhead", 1000000, "ta", String.valueOf(TOWN_B));
        // Spring at 3 miles tagged w=p and saddle at 6 miles tagged n=x; the filter test switches
        // on the w=p attribute.
        point(3, "Spring", 300000, "w", "p:1");
        point(4, "Saddle", 600000, "n", "x:1");
        // the segment between the towns is opened (nodes are collapsed by default)
        SP.getDef().edit().putLongBooleanMap("COLLAPSE_MAP",
                Collections.singletonMap(TOWN_A * 37 + TOWN_B, false)).remove("CUSTOM_ATTRIBUTE_FILTERS").commit();
    }

    private static SQLiteDatabase db() {
        // Goes through the provider's own open helper to write rows directly instead of through
        // the resolver.
        return ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider())
                .myOpenHelper.getWritableDatabase();
    }

    private static void town(long id, String name, int mileagee5) {
        // A town is a relation with a type=town tag, a name and a size.
        db().execSQL("INSERT INTO relations (id, version) VALUES (" + id + ", 1)");
        tag(id, "type", "town");
        tag(id, "name", name);
        tag(id, "sizeMi", "1.0");
        db().execSQL("INSERT INTO selector_map VALUES (" + id + ", 1, " + TRAIL + ")");
        mileage(id, mileagee5);
    }

    private static void point(long id, String name, int mileagee5, String k, String v) {
        // Every point sits at 0, 0 with zero elevation, so the orders checked here come from the
        // mileage rows.
        db().execSQL("INSERT INTO points (id, version, name, late6, lone6, eleme2) VALUES (" + id + ", 1, '" + name + "', 0, 0, 0)");
        tag(id, k, v);
        db().execSQL("INSERT INTO selector_map VALUES (" + id + ", 1, " + TRAIL + ")");
        mileage(id, mileagee5);
    }

    private static void tag(long id, String k, String v) {
        // Keys and values are pasted into the SQL as they are, so none may contain a single quote.
        db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + id + ", 1, '" + k + "', '" + v + "')");
    }

    private static void mileage(long id, int mileagee5) {
        // Every mileage row is on track 1, not an extra track, with zero distance and bearing from
        // the trail.
        db().execSQL("INSERT INTO mileages (target_id, target_version, selector_id, walk_hash, track_id, isextratrack, mileagee5, "
                + "milesfromtraile5, bearingfromtraile6) VALUES (" + id + ", 1, " + TRAIL + ", 0, 1, 0, " + mileagee5 + ", 0, 0)");
    }

    /** @return the ids of the rows the cursor shows */
    @SuppressWarnings("unchecked")
    private static List<Long> ids(CursorWTree cursor) {
        List<Long> ret = new ArrayList<>();
        // get(0) reads column 0 of the wrapped matrix row the outer cursor is on, which holds that
        // row's DataHolder.
        MatrixCursor<Tree.DataHolder, TreeNode> rows = (MatrixCursor<Tree.DataHolder, TreeNode>) cursor.getWrappedCursor();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ret.add(((Tree.DataHolder) rows.get(0).mValue).mId);
        }
        return ret;
    }

    @Test
    public void treeHasTownsWithTheSegmentBetweenAndItsPointsInTrailOrder() {
        CursorWTree cursor = (CursorWTree) new TreeLoader().loadInBackground();

        // Town A comes first, then the opened segment 3900, then its points by mileage: spring 3,
        // saddle 6, B trailhead 10, then town B. The A trailhead, point 1, is not listed.
        assertEquals(List.of(TOWN_A, TOWN_A * 37 + TOWN_B, 3L, 4L, 2L, TOWN_B), ids(cursor));
    }

    /** Two towns reached from the same trailhead both show in the list. */
    @Test
    public void townsSharingAnAccessPointAreBothListed() {
        town(300, "Ceeburg", 1000000);
        // Trailhead 2 now leads to both town B and the new town 300, which sits at the same
        // mileage 10.
        db().execSQL("UPDATE tags SET v = '" + TOWN_B + ",300' WHERE target_id = 2 AND k = 'ta'");

        CursorWTree cursor = (CursorWTree) new TreeLoader().loadInBackground();

        // Town 300 is listed after town B, so both towns reached from trailhead 2 appear.
        assertEquals(List.of(TOWN_A, TOWN_A * 37 + TOWN_B, 3L, 4L, 2L, TOWN_B, 300L), ids(cursor));
    }

    @Test
    public void attributeFilterHidesThePointsWithoutIt() {
        CursorWTree cursor = (CursorWTree) new TreeLoader().loadInBackground();
        Attribute spring = null;
        // Finds the w=p attribute in the app's attribute list; if there are several matches, the
        // last one wins.
        for (Pair<Attribute, Boolean> a : Attributes.getAttributeList()) {
            if ("w".equals(a.first.mK) && "p".equals(a.first.mV)) {
                spring = a.first;
            }
        }
        List<Pair<CustomAttributeFilter, Boolean>> filters = new ArrayList<>();
        // The filter holds the attribute's positive hash, and true switches it on.
        filters.add(new Pair<>(new CustomAttributeFilter(List.of(spring.mHashCodePositive)), true));
        SP.getDef().edit().putCustomAttributeFilters(new CustomAttributeFilters(filters)).commit();

        // The tree loaded before the filter was saved is filtered again, so the saved filter takes
        // effect without a new load.
        TreeResult filtered = cursor.mTree.getFilteredCursor();

        // The saddle and the B trailhead lack w=p and drop out; the towns, the segment and the
        // spring stay.
        assertEquals(List.of(TOWN_A, TOWN_A * 37 + TOWN_B, 3L, TOWN_B),
                ids(new CursorWTree(filtered.mCursor, cursor.mTree, filtered.mNumSearchResults)));
    }
}
