/*
 * Seeds the database directly through the master provider's open helper with two users, a
 * changeset by the hiker committed now, and a point in that changeset mapped to trail 3, then
 * stores ME as the user id and trail 3 as selected. After the feed's first card appears it checks
 * the card title, opens the card's popup menu, picks thank, and polls the votes table until the
 * helpful vote by ME on the point is written.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.VoteType;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The feed (fragment 3) shows the newest edit of the trail, and "thank" on its card posts a helpful vote. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    /**
     * ME is stored as the current user, HIKER authors the changeset, and POINT is the point
     * created in it.
     */
    private static final long ME = 5, HIKER = 7, POINT = 11;


    @Test
    public void feedShowsNewestEditAndThankPostsAVote() throws Exception {
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 0, 'Me'), (" + HIKER + ", 1, 0, 'Alice')");
        // The commit time is the current clock, which makes this changeset the newest edit.
        db.execSQL("INSERT INTO changesets (id, user_id, committime) VALUES (100, " + HIKER + ", " + System.currentTimeMillis() + ")");
        db.execSQL("INSERT INTO points (id, version, changeset_id, name, late6, lone6, eleme2) VALUES (" + POINT + ", 1, 100, 'Spring', 47000000, -121000000, 0)");
        db.execSQL("INSERT INTO selector_map VALUES (" + POINT + ", 1, 3)");
        SP.getDef().edit().putLong("id", ME).putLong("SELECTED_TRAIL", 3).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 3,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        // Each condition guards the next: the fragment must exist before its RecyclerView is read,
        // and the view must exist before position 0 is asked for.
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("3") != null
                && ((FeedFragment) activity.getFragmentManager().findFragmentByTag("3")).getRecyclerView() != null
                && ((FeedFragment) activity.getFragmentManager().findFragmentByTag("3")).getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        RecyclerView list = ((FeedFragment) activity.getFragmentManager().findFragmentByTag("3")).getRecyclerView();
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        String title = ((TextView) card.itemView.findViewById(R.id.title_text_view)).getText().toString();
        // The title is passed as the failure message, so a mismatch shows the whole text.
        assertTrue(title, title.startsWith("Alice created new") && title.endsWith("Spring"));

        card.itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.menu_item_thank_contributor, 0);
        String sql = "SELECT value FROM votes WHERE user_id=" + ME + " AND target_id=" + POINT + " AND vote_type=" + VoteType.VOTE_HELPFUL.getValue();
        // The query is repeated until a row appears; each cursor is closed by try-with-resources.
        DetailPages.await(() -> {
            try (Cursor c = db.rawQuery(sql, null)) {
                return c.moveToFirst();
            }
        });
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            // Column 0 is the vote's value, and a thank must store 1.
            assertEquals(1, c.getInt(0));
        }
    }
}
