/*
 * Checks that viewing a point's page and a hiker's page each write exactly one screen-view row,
 * and that a sync sends both targets to the server. The test signs in, seeds point 42, starts the
 * main activity and opens the point's page through a screen transition, then posts a user reload
 * event for user 7. After each view it polls analytics_submit with the shared VIEWS query and
 * asserts a count of one. Only then does it start the server and run a sync, and the analytics
 * aggregates downloaded for the trail must name exactly targets 7 and 42.
 */
package com.taldatra.app.adapters.detailviews;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.hamp.type.AnalyticsAggregate;
import com.taldatra.hamp.type.AnalyticsType;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hampserver.HampServer;

import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A point page and a hiker's page, once viewed, each leave a screen-view row in analytics_submit,
 * which the sync uploads to the HAMP stand-in as a view of that target.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSubmitTest {
    /**
     * VIEWS ends in "target_id=" so the caller appends the id; e.g. VIEWS + 42 counts rows of user
     * ME (77), version 0, the screen-view type, a positive tm and target 42.
     */
    private static final String VIEWS = "SELECT COUNT(*) FROM analytics_submit WHERE user_id=" + DetailPages.ME
            + " AND target_version=0 AND event_type=" + AnalyticsType.ANALYTICS_SCREENVIEW.getValue() + " AND tm > 0 AND target_id=";

    @Test
    public void viewedPointAndHikerPagesWriteScreenViewsThatTheSyncUploads() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "<p>water</p>");
        MainActivity activity = DetailPages.start();
        DetailPages.map(activity).mApi.requestScreenTransition(ScreenTransition.builder().whichFragment(0)
                .detailType(Optional.of(DetailTypeEnum.POINT)).object_id(42).build());
        DetailPages.shownPage(DetailPages.map(activity), 42);
        // Polls first because the row is written off the main thread; the exact count of 1
        // afterwards also rules out a duplicate view.
        DetailPages.await(() -> DetailPages.count(VIEWS + 42) > 0);
        assertEquals(1, DetailPages.count(VIEWS + 42));

        EventBus.getDefault().post(new EventDetailUserReloadUser(7, "Alice", Optional.<Integer>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> DetailPages.count(VIEWS + 7) > 0);
        assertEquals(1, DetailPages.count(VIEWS + 7));

        // The server starts only after both views are recorded, and finally stops it even when an
        // assertion fails.
        HampServer server = DetailPages.hamp();
        try {
            DetailPages.sync();
            Set<Long> viewed = new TreeSet<>();
            // Takes the aggregate set of the first download result for trail 3; the TreeSet keeps
            // only distinct target ids, so the comparison ignores order and repeats.
            for (AnalyticsAggregate a : server.store().download(null, DetailPages.TRAIL, Datatype.ANALYTICS, 0, 0).get(0).analyticsAggregateSet) {
                viewed.add(a.target_id);
            }
            assertEquals(Set.of(7L, 42L), viewed);
        } finally {
            server.stop();
        }
    }
}
