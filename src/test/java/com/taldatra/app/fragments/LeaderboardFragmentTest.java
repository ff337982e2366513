/*
 * Runs a real sync against a local server first, so the trail's contest is stored, then inserts a
 * user, a changeset, a point and its trail mapping by hand. The test waits until the list has a
 * first card and the section title is filled. After checking the contest title, description and
 * card, it picks view contributor from the card's menu and expects fragment 12 with the hiker's id
 * stored.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.hampserver.HampServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The leaderboard (fragment 99, which no screen opens: hosted here as the app hosts its fragments) shows the trail's contest the sync brings and the hikers' edits; a card's menu opens the hiker's page. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    @Test
    public void leaderboardShowsContestAndEditsAndItsMenuOpensTheHiker() throws Exception {
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).putInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED).commit();
        HampServer server = DetailPages.hamp();
        // The server is stopped in finally, so a failed wait does not leave it running.
        try { // the sync brings the trail's contest
            SyncUtils.TriggerRefresh();
            // Robolectric only records the started service's intent and does not run it, so the
            // test builds the service from that intent and calls startCommand with flags 0 and
            // start id 1.
            SyncService sync = Robolectric.buildService(SyncService.class,
                    shadowOf(MyApplication.getInstance()).getNextStartedService()).create().startCommand(0, 1).get();
            // The sync counts as done once the service has stopped itself.
            DetailPages.await(() -> shadowOf(sync).isStoppedBySelf());
        } finally {
            server.stop();
        }
        DetailPages.db().execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (7, 1, 0, 'Alice')");
        DetailPages.db().execSQL("INSERT INTO changesets (id, user_id, committime) VALUES (100, 7, " + System.currentTimeMillis() + ")");
        DetailPages.db().execSQL("INSERT INTO points (id, version, changeset_id, name, late6, lone6, eleme2) VALUES (11, 1, 100, 'Spring', 47000000, -121000000, 0)");
        DetailPages.db().execSQL("INSERT INTO selector_map VALUES (11, 1, 3)");

        MainActivity activity = DetailPages.start();
        LeaderboardFragment board = new LeaderboardFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.fragment_container, board, "99").commit();
        // The wait also requires a non-empty section title, so the header assertions below do not
        // read it before it is set.
        DetailPages.await(() -> board.getView() != null && board.getRecyclerView() != null
                && board.getRecyclerView().findViewHolderForAdapterPosition(0) != null
                && ((TextView) board.getView().findViewById(R.id.section_title)).getText().length() > 0);
        assertEquals("Spring count", ((TextView) board.getView().findViewById(R.id.section_title)).getText().toString());
        assertEquals("Report the springs you pass", ((TextView) board.getView().findViewById(R.id.section_description)).getText().toString());
        RecyclerView.ViewHolder card = board.getRecyclerView().findViewHolderForAdapterPosition(0);
        String title = ((TextView) card.itemView.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.contains("Alice") && title.contains("Spring"));

        card.itemView.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_view_contributor, 0);
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("12") != null);
        // The hiker's id, 7, must be stored under DETAIL_USER_ACTIVE_ID by the time fragment 12
        // opens.
        assertEquals(7, SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", 0));
        assertTrue(activity.getFragmentManager().findFragmentByTag("12") instanceof DetailUserFragment);
    }
}
