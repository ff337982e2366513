package com.taldatra.app.adapters.lists;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventClickedAddComment;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.User;
import com.taldatra.hampserver.HampServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J29: a field report is added on a point's page and saved on back, edited and confirmed from its card, then deleted; each leaves a dirty row for the sync. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterTest {

    @Test
    public void addEditConfirmAndDeleteFieldReport() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "water");
        MainActivity activity = DetailPages.start();
        MyBottomSheetPageBase page = DetailPages.open(DetailPages.map(activity), 42, DetailTypeEnum.POINT);
        List<String> croutons = DetailPages.croutons();
        RecyclerView cards = page.mCommentsRecyclerView;

        EventBus.getDefault().post(new EventClickedAddComment());
        report(activity, cards, "Spring flowing");
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring flowing'") == 1);
        assertEquals(croutons.toString(), 1, count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring flowing'"));

        option(cards, R.id.comment_option_edit);
        report(activity, cards, "Spring dry");
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND CAST(data AS TEXT)='Spring dry'") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND dirty=1 AND CAST(data AS TEXT)='Spring dry'"));

        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb0ll).performClick();
        await(() -> count("SELECT COUNT(*) FROM votes WHERE vote_type=1 AND dirty=1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM votes WHERE user_id=" + DetailPages.ME + " AND vote_type=1 AND dirty=1"));

        option(cards, R.id.comment_option_delete);
        await(() -> count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND deleted>0") > 0);
        assertTrue(count("SELECT COUNT(*) FROM resources WHERE mime='taldatra/comment' AND deleted>0 AND dirty=1") > 0);
    }

    /** On a served point a report added, edited and deleted before the sync: one upload, and none of the point's versions stays to upload again. */
    @Test
    public void reportDeletedBeforeUploadLeavesNoVersionToUploadAgain() throws Exception {
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();
        HampServer server = DetailPages.hamp();
        try {
            DetailPages.sync();
            User hiker = new User();
            hiker.displayname = "Hiker";
            AuthenticationResult auth = HAMPAuthHelper.getInstance().getAuthClient().createUser("h." + Base64.getUrlEncoder().encodeToString(("{\"aud\":\""
                    + MyApplication.getInstance().getString(R.string.server_client_id) + "\",\"sub\":\"hiker\",\"exp\":"
                    + (System.currentTimeMillis() / 1000 + 600) + "}").getBytes(StandardCharsets.UTF_8)) + ".s", hiker);
            SP.getDef().edit().putString("authenticationToken", auth.authenticationToken).putLong("tokenExpiration", auth.expiration)
                    .putLong("id", auth.response.user.id).putString("displayname", "Hiker").commit();
            MainActivity activity = DetailPages.start();
            RecyclerView cards = DetailPages.open(DetailPages.map(activity), 102, DetailTypeEnum.POINT).mCommentsRecyclerView;

            EventBus.getDefault().post(new EventClickedAddComment());
            report(activity, cards, "Spring flowing");
            option(cards, R.id.comment_option_edit);
            report(activity, cards, "Spring dry");
            option(cards, R.id.comment_option_delete);
            await(() -> count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1") == 3);
            DetailPages.sync();

            assertEquals(2, ((Point) server.store().record(Datatype.POINT, 102)).version);
            assertEquals(0, count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1"));
        } finally {
            server.stop();
        }
    }

    private static void report(MainActivity activity, RecyclerView cards, String text) throws Exception {
        await(() -> cards.findViewHolderForAdapterPosition(0) != null && ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).editable);
        ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).edit_text.setText(text);
        activity.onBackPressed();
    }

    private static void option(RecyclerView cards, int option) throws Exception {
        await(() -> cards.findViewHolderForAdapterPosition(0) != null && ((CommentsAdapter) cards.getAdapter()).mInternalCommentsCursorCardList.get(0).fromCursor);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
