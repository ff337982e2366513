/*
 * Drives a point's detail page through the life of a field report and checks each step by counting
 * rows with SQL. The test seeds a served report with one vote, adds a new report and saves it,
 * reloads during an edit, confirms the report and deletes it. Each step leaves a dirty row. Both
 * helpers first wait for card 0 to reach a state: report() needs an editable card and option()
 * needs one read from the cursor. Each poll reads cards.getAdapter() again, because a reload puts
 * a new CommentsAdapter in place. The EventBus and the database are shared by every step.
 */
package com.taldatra.app.adapters.lists;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventClickedAddComment;
import com.taldatra.app.widgets.links.DatePickerDialogClickableSpan;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A field report is added on a point's page, its observation date chosen in the date picker, and saved on back, edited and confirmed from its card, then deleted; each leaves a dirty row for the sync. A served report confirmed by a user this device has not synced shows too. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterTest {

    @Test
    public void addEditConfirmAndDeleteFieldReport() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "water");
        // Served report 600 at version 1. The text is stored as a BLOB, so the queries read it
        // back with CAST(data AS TEXT).
        DetailPages.db().execSQL("INSERT INTO resources (id, version, changeset_id, owner_id, mime, sizebytes, data, data_version) VALUES (600, 1, 1, 5, 'taldatra/comment', 10, CAST('Old report' AS BLOB), 1)");
        // Links report 600 to version 1 of point 42, so the point's page lists it.
        DetailPages.db().execSQL("INSERT INTO resource_map (target_id, target_version, resource_id, resource_version) VALUES (42, 1, 600, 1)");
        DetailPages.db().execSQL("INSERT INTO votes (user_id, target_id, target_version, vote_type, value, tm) VALUES (777, 600, 1, 1, 1, 1500)");
        MainActivity activity = DetailPages.start();
        MyBottomSheetPageBase page = DetailPages.open(DetailPages.map(activity), 42, DetailTypeEnum.POINT);
        List<String> croutons = DetailPages.croutons();
        RecyclerView cards = page.mCommentsRecyclerView;
        // The adapter shown when the page opened, compared by identity after the save to prove it
        // was replaced.
        CommentsAdapter shown = (CommentsAdapter) cards.getAdapter();
        // The cast and lookup are repeated inside the lambda because the page may swap its adapter
        // between polls.
        await(() -> ((CommentsAdapter) cards.getAdapter()).getItemCount() == 1);
        assertEquals(1, ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).allVotes.size());

        // The new report's card must come first and be editable, which the next wait checks at
        // position 0.
        EventBus.getDefault().post(new EventClickedAddComment());
        // the observation date: tap it on the new report's card, choose the 1st in the picker, OK
        await(() -> cards.findViewHolderForAdapterPosition(0) != null && ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).editable);
        // The date link is a span inside the footer's text; [0] takes the first
        // DatePickerDialogClickableSpan and would throw if the footer had none.
        TextView footer = ((CommentsAdapter.CommentsCardViewHolder) cards.findViewHolderForAdapterPosition(0)).mCommentFooter1;
        ((Spanned) footer.getText()).getSpans(0, footer.length(), DatePickerDialogClickableSpan.class)[0].onClick(footer);
        DetailPages.pickDay(activity, 1);
        report(activity, cards, "Spring flowing");
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring flowing'") == 1);
        assertEquals(croutons.toString(), 1, count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring flowing'"));
        Calendar observed = Calendar.getInstance();
        // count() returns the first column of the first row, here the tag's value cast to a number
        // and read as epoch milliseconds.
        observed.setTimeInMillis(count("SELECT CAST(v AS INTEGER) FROM tags WHERE k='date_observed'"));
        assertEquals(1, observed.get(Calendar.DAY_OF_MONTH));
        // The month must be the current one, so the picker changed only the day.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), observed.get(Calendar.MONTH));
        // the page reloaded after the save: the adapter it replaced takes no more save events
        await(() -> cards.getAdapter() != shown);
        assertFalse(EventBus.getDefault().isRegistered(shown));

        // Waits for card 0 to be the saved report read from the cursor, then opens its options
        // dialog and taps edit.
        option(cards, R.id.comment_option_edit);
        // a reload that comes while the report is edited leaves it in edit
        Object loaded = page.mBaseFullDetail;
        // Clearing the overridden version makes the page load again; the identity check on
        // mBaseFullDetail detects when the new load has arrived.
        page.setOverriddenVersion(Optional.<Long>absent());
        await(() -> page.mBaseFullDetail != loaded);
        assertTrue(((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).editable);
        report(activity, cards, "Spring dry");
        // Waits for the edited text to appear in any row, then the next line requires that row to
        // be dirty.
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND CAST(data AS TEXT)='Spring dry'") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring dry'"));

        // The rb0ll control on the report's card; the wait below only requires some dirty vote of
        // that type, and the assert then ties it to DetailPages.ME.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb0ll).performClick();
        await(() -> count("SELECT COUNT(*) FROM votes WHERE vote_type=1 AND dirty=1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM votes WHERE user_id=" + DetailPages.ME + " AND vote_type=1 AND dirty=1"));

        // A delete keeps the row, setting deleted above zero and dirty to 1.
        option(cards, R.id.comment_option_delete);
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND deleted>0") > 0);
        assertTrue(count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND deleted>0 AND dirty=1") > 0);
    }

    /**
     * Fills the editable card 0 and presses back, which saves the report.
     */
    static void report(MainActivity activity, RecyclerView cards, String text) throws Exception {
        await(() -> cards.findViewHolderForAdapterPosition(0) != null && ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).editable);
        ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).edit_text.setText(text);
        activity.onBackPressed();
    }

    static void option(RecyclerView cards, int option) throws Exception {
        // fromCursor separates a saved card from a new, unsaved one, so options are only opened on
        // a stored report.
        await(() -> cards.findViewHolderForAdapterPosition(0) != null && ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).fromCursor);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap on the card opens a dialog; the option is tapped in the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Runs work posted to the main looper by the option's click before the caller starts
        // waiting on the database.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
