/*
 * Opens a point that has two versions, shows the older one through the versions popup, then
 * deletes the newer one. The newer version is dirty and belongs to a changeset of DetailPages.ME
 * with no commit time. After the delete, only version 1 remains in points and the page shows it
 * again. The activity is built through its own controller so it can be destroyed at the end, which
 * must unregister the popup handler from the EventBus.
 */
package com.taldatra.app.fragments.handlers;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static com.taldatra.app.adapters.detailviews.DetailPages.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The versions popup of a point shows an older version on the page, and deletes my latest version that the sync has not sent. */
@RunWith(RobolectricTestRunner.class)
public class VersionsHandlerTest {

    @Test
    public void viewOlderVersionThenDeleteOwnUnsentVersion() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "water");
        // Version 2 of point 42, dirty and in changeset 9; only this version gets a delete button.
        DetailPages.db().execSQL("INSERT INTO points (id, version, changeset_id, owner_id, name, description, late6, lone6, eleme2, dirty) VALUES (42, 2, 9, 5, 'Warm Spring', 'water', 47000000, -121000000, 50000, 1)");
        DetailPages.db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (42, 2, 'w', 'p:1')");
        // Puts version 2 on the trail as well, like the version inserted by insertPoint.
        DetailPages.db().execSQL("INSERT INTO selector_map VALUES (42, 2, " + DetailPages.TRAIL + ")");
        // Changeset 9 belongs to this user and has a commit time of 0.
        DetailPages.db().execSQL("INSERT INTO changesets (id, user_id, createtime, committime) VALUES (9, " + DetailPages.ME + ", 3000, 0)");
        // Built here rather than through DetailPages.start so the controller is at hand to destroy
        // the activity at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GoogleMapFragment map = DetailPages.map(activity);
        MyBottomSheetPageBase page = DetailPages.open(map, 42, DetailTypeEnum.POINT);
        // The page opens on the newest version.
        assertEquals("Warm Spring", title(page));
        List<String> croutons = DetailPages.croutons();

        activity.onClickActionVersions(null);
        // Row 1 is the older version, because the popup lists the newest first.
        version(map, 1).performClick();
        await(() -> "Cold Spring".equals(title(page)));
        assertEquals("Cold Spring", title(page));
        // Version 1 came from the seed and is not this user's unsent work, so its row hides the
        // delete button.
        assertEquals(View.GONE, version(map, 1).findViewById(R.id.btn_delete).getVisibility());

        // Row 0 is version 2, the only one that may be deleted.
        version(map, 0).findViewById(R.id.btn_delete).performClick();
        await(() -> croutons.contains("Version deleted."));
        assertTrue(croutons.toString(), croutons.contains("Version deleted."));
        assertEquals(0, count("SELECT COUNT(*) FROM points WHERE id=42 AND version=2"));
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE id=42 AND version=1"));
        // After the delete the page loads again, so the test waits for both the title and a loaded
        // detail.
        await(() -> "Cold Spring".equals(title(page)) && page.mBaseFullDetail != null);
        assertEquals("Cold Spring", title(page));

        // the screen gone, its popup handler no longer takes events
        VersionsHandler handler = map.getVersionsHandler();
        // Pause, stop and destroy run in the lifecycle's order, as the activity goes down.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(handler));
    }

    /** The popup's row for the version at the position (newest first). */
    private static View version(GoogleMapFragment map, int position) {
        ListView list = map.getVersionsHandler().mListPopupWindowVersions.getListView();
        // A null convertView makes the adapter build a new row on each call, so every call returns
        // a fresh view wired to the same listeners.
        return list.getAdapter().getView(position, null, list);
    }
}
