/*
 * Drives a point's full-screen photo through rating, flagging, rotating and deleting, and checks
 * the rows each action leaves in the database. A signed-in user, point 42 and photo 100 are seeded
 * first, with an earlier vote by that user on the photo. Each later action depends on the photo
 * fragment opened once by DetailPages.openPhoto. Writes happen off the UI call, so every step
 * polls with await before asserting the full query. The steps run in order on the same photo, so
 * each step sees the rows the earlier steps left.
 */
package com.taldatra.app.fragments;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.util.Enums.DetailTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** A point's photo opens full screen; its flags show my earlier flags; a star rating, a flag, a clockwise turn and the delete each leave dirty rows for the sync. */
@RunWith(RobolectricTestRunner.class)
public class DetailPhotoFragmentTest {

    @Test
    public void rateFlagRotateAndDeletePhoto() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "water");
        DetailPages.insertPhoto(42, 100);
        DetailPages.db().execSQL("INSERT INTO votes (user_id, target_id, target_version, vote_type, value, tm) VALUES (" + DetailPages.ME + ", 100, 1, 3, 1, 5000)");
        MainActivity activity = DetailPages.start();
        DetailPages.open(DetailPages.map(activity), 42, DetailTypeEnum.POINT);

        DetailPhotoFragment photo = DetailPages.openPhoto(activity, 100);
        assertEquals(100, photo.getResourceId());
        View view = photo.getView();

        SimpleRatingBar stars = (SimpleRatingBar) view.findViewById(R.id.rating_bar);
        // The bar needs a size before a touch can map to a position. x=350 on a 500-wide bar is
        // 70% across, which the queries below expect to become a rating of 4.
        stars.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at that point is enough for the bar to take the rating, as this test
        // relies on.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 350, 50, 0));
        // The await uses a narrow query only to wait for the asynchronous write. The assertion
        // then also pins the target and the user.
        await(() -> count("SELECT COUNT(*) FROM votes WHERE vote_type=6 AND value=4 AND dirty=1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM votes WHERE target_id=100 AND user_id=" + DetailPages.ME + " AND vote_type=6 AND value=4 AND dirty=1"));

        view.findViewById(R.id.flag_button).performClick();
        Menu flags = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(flags.findItem(R.id.menuitem_ontrailcard_flaghelpful).isChecked());
        assertFalse(flags.findItem(R.id.menuitem_ontrailcard_flagspam).isChecked());
        // Choosing spam must add a dirty vote of type 5 with value 1 next to the earlier helpful
        // vote.
        flags.performIdentifierAction(R.id.menuitem_ontrailcard_flagspam, 0);
        await(() -> count("SELECT COUNT(*) FROM votes WHERE vote_type=5 AND dirty=1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM votes WHERE target_id=100 AND vote_type=5 AND value=1 AND dirty=1"));

        activity.onClickRotateClockwise(null);
        // In the EXIF standard, orientation 6 means the image is turned 90° clockwise.
        await(() -> count("SELECT COUNT(*) FROM tags WHERE target_id=100 AND k='exif:orientation' AND v='6'") == 1);
        // The join on version makes the tag belong to the resource's current version, and that
        // version must be marked dirty for upload.
        assertEquals(1, count("SELECT COUNT(*) FROM resources r JOIN tags t ON t.target_id=r.id AND t.target_version=r.version WHERE r.id=100 AND r.dirty=1 AND t.k='exif:orientation' AND t.v='6'"));

        activity.onClickDeleteResource(null);
        // The deletion must show up as a dirty, deleted resource version. It must also be linked
        // from the newest dirty version of point 42, so the point changes too.
        String deleted = "SELECT COUNT(*) FROM resource_map m JOIN resources r ON r.id=m.resource_id AND r.version=m.resource_version WHERE r.id=100 AND r.deleted>0 AND r.dirty=1"
                + " AND m.target_version=(SELECT MAX(version) FROM points WHERE id=42 AND dirty=1)";
        await(() -> count(deleted) == 1);
        assertEquals(1, count(deleted));
        // Runs the main looper's pending work before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
