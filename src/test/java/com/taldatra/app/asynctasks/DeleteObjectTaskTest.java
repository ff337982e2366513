/*
 * Signs in with the delete-point privilege, opens point 42's detail page on the map and calls the
 * activity's delete handler. The test then checks the crouton, the deleted dirty row and the map's
 * selection. It waits only for the crouton; the database row and the selection are checked once it
 * has arrived.
 */
package com.taldatra.app.asynctasks;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.hamp.type.PrivilegeType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's delete marks the uploaded point deleted in a dirty row for the sync, and the sheet no longer selects it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteObjectTaskTest {

    @Test
    public void deleteMarksPointDeletedAndClearsSelection() throws Exception {
        DetailPages.signIn(PrivilegeType.DELETE_POINT);
        DetailPages.insertPoint(42, "Cold Spring", "water");
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        DetailPages.open(map, 42, DetailTypeEnum.POINT);
        // The croutons are waited on and also serve as the failure message.
        List<String> croutons = DetailPages.croutons();

        activity.onClickDelete(null);
        await(() -> croutons.contains("Point deleted."));
        assertTrue(croutons.toString(), croutons.contains("Point deleted."));
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE id=42 AND deleted>0 AND dirty=1"));
        // getSelectedId is an Optional; or(0L) counts "nothing selected" as not 42, which also
        // passes.
        assertFalse(map.mApi.getSelectedId().toString(), map.mApi.getSelectedId().or(0L) == 42L);
    }
}
