/*
 * Saves one point with a tag and a mileage through PointWrapper and a batch applied on the test
 * thread. It then loads the point by its new id with FullPointLoaderTask. The track is inserted
 * first so that the loaded mileage can carry the track's name.
 */
package com.taldatra.app.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.common.base.Optional;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Tag;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new point saved by the app, with its tags and its mileage, is read back in full for its detail page. */
@RunWith(RobolectricTestRunner.class)
public class FullPointLoaderTaskTest {

    @Test
    public void pointWrittenWithTagsAndMileageReadsBack() throws Exception {
        // The mileage below refers to track 9, so the loader can fill in track_name "Main" from
        // this row.
        ContentValues track = new ContentValues();  // the trail's track the mileage is measured on
        track.put("id", 9L);
        track.put("version", 1L);
        track.put("name", "Main");
        track.put("deleted", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MasterContract.Tracks.CONTENT_URI, track);

        Point point = new Point().setLate6(47000000).setLone6(-121000000);
        point.name = "Spring";
        point.description = "cold water";
        point.tags = new HashSet<>();
        point.tags.add(new Tag().setK("w").setV("s:1"));
        point.addToMileages(new Mileage().setSelector_id(3L).setTrack_id(9L).setMileagee5(1234500));
        ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        // write only appends operations to oplist and returns the point with its id. Nothing is
        // stored until the batch is applied on the next line.
        Point written = new PointWrapper(point).write(oplist, WriteParams.USER_META_ONLY);
        assertTrue(Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD));

        // The id comes from the returned point, and the optional second argument is left absent.
        FullPointDetail detail = FullPointLoaderTask.loadInBackground(written.id, Optional.<Long>absent());

        assertEquals("Spring", detail.mPoint.name);
        assertEquals(1, detail.mPoint.tags.size());
        assertEquals("s:1", detail.mPoint.tags.iterator().next().v);
        Mileage mileage = detail.mPoint.mileages.iterator().next();
        assertEquals(1234500, mileage.mileagee5);
        // The track name is not part of what was written, so it must come from the inserted track
        // row.
        assertEquals("Main", mileage.track_name);
    }
}
