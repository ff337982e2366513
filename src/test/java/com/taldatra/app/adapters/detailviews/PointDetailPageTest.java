/*
 * Opens point 42's page on the map's bottom sheet and checks its title, then checks that setting
 * the sheet state writes the shown object to settings: its id under DETAIL_ID and the POINT type
 * value under DETAIL_TYPE.
 */
package com.taldatra.app.adapters.detailviews;

import static com.taldatra.app.adapters.detailviews.DetailPages.map;
import static org.junit.Assert.assertEquals;

import com.google.common.base.Optional;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A point's page opens on the map's bottom sheet; the sheet's state reaches the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailPageTest {

    @Test
    public void pointPageShowsNameAndSheetStateSelectsIt() throws Exception {
        DetailPages.insertPoint(42, "Cold Spring", "<p>water</p>");
        GoogleMapFragment map = map(DetailPages.start());

        map.mApi.requestScreenTransition(ScreenTransition.builder().whichFragment(0)
                .detailType(Optional.of(DetailTypeEnum.POINT)).object_id(42).build());
        MyBottomSheetPageBase page = DetailPages.shownPage(map, 42);
        assertEquals("Cold Spring", DetailPages.title(page));

        // Clears DETAIL_ID so that reading 42 afterwards can only come from
        // setBottomSheetState(3), not from opening the page.
        SP.getDef().edit().putLong("DETAIL_ID", 0).commit();
        map.mApi.setBottomSheetState(3);
        assertEquals(42, SP.getDef().getLong("DETAIL_ID", 0));
        assertEquals(DetailTypeEnum.POINT.mValue, SP.getDef().getInt("DETAIL_TYPE", -1));
    }
}
