package com.taldatra.app.adapters.lists;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static com.taldatra.app.adapters.lists.CommentsAdapterTest.option;
import static com.taldatra.app.adapters.lists.CommentsAdapterTest.report;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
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

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Field reports on a served point, uploaded by the sync. A class of its own, so that it runs in
 * a process of its own (in one process with CommentsAdapterTest's case, that case's report now and then
 * was not saved).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterSyncTest {

    /** On a served point a report added, edited and deleted before the sync: one upload, and none of the point's versions stays to upload again. */
    @Test
    public void reportDeletedBeforeUploadLeavesNoVersionToUploadAgain() throws Exception {
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();
        HampServer server = DetailPages.hamp();
        try {
            DetailPages.sync();
            User hiker = new User();
            hiker.displayname = "Hiker";
            // The token's middle part is URL-safe Base64 JSON: aud is the app's server client id,
            // sub is "hiker", and exp is in seconds, 600 after now.
            AuthenticationResult auth = HAMPAuthHelper.getInstance().getAuthClient().createUser("h." + Base64.getUrlEncoder().encodeToString(("{\"aud\":\""
                    + MyApplication.getInstance().getString(R.string.server_client_id) + "\",\"sub\":\"hiker\",\"exp\":"
                    + (System.currentTimeMillis() / 1000 + 600) + "}").getBytes(StandardCharsets.UTF_8)) + ".s", hiker);
            // The session goes into the preferences under these keys, with the display name set to
            // match the created user.
            SP.getDef().edit().putString("authenticationToken", auth.authenticationToken).putLong("tokenExpiration", auth.expiration)
                    .putLong("id", auth.response.user.id).putString("displayname", "Hiker").commit();
            MainActivity activity = DetailPages.start();
            // Point 102 is not inserted here; it has to come in with the first sync.
            RecyclerView cards = DetailPages.open(DetailPages.map(activity), 102, DetailTypeEnum.POINT).mCommentsRecyclerView;

            EventBus.getDefault().post(new EventClickedAddComment());
            report(activity, cards, "Spring flowing");
            option(cards, R.id.comment_option_edit);
            report(activity, cards, "Spring dry");
            option(cards, R.id.comment_option_delete);
            // One dirty version per save, so add, edit and delete give 3; waiting for all of them
            // keeps the sync from running on only some of the saves.
            await(() -> count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1") == 3);
            DetailPages.sync();

            // One version over the served point, not one per local save.
            assertEquals(2, ((Point) server.store().record(Datatype.POINT, 102)).version);
            assertEquals(0, count("SELECT COUNT(*) FROM points WHERE id=102 AND dirty=1"));
        } finally {
            server.stop();
        }
    }
}
