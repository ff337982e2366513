/*
 * Writes a three-point GPX file, hands SaveTrackTask a new track whose filename tag holds the
 * file's URI, and calls doInBackground on the test thread. It then reads the saved track back with
 * TrackWrapper. The checks cover the path, the unit conversions, the computed mileages and the
 * removal of the filename tag.
 */
package com.taldatra.app.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.PathPoint;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A new track whose "filename" row names a one-track GPX file is saved with the file's points as its path. */
@RunWith(RobolectricTestRunner.class)
public class SaveTrackTaskTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void gpxFileBecomesTheSavedTracksPathWithItsMileages() throws Exception {
        // TemporaryFolder deletes the file once the test ends.
        File gpx = mFolder.newFile("ridge.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
                + "<trkpt lat=\"45.0\" lon=\"-120.0\"><ele>1000</ele></trkpt>"
                + "<trkpt lat=\"45.01\" lon=\"-120.0\"><ele>1100</ele></trkpt>"
                + "<trkpt lat=\"45.02\" lon=\"-120.0\"><ele>1200</ele></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        // Id -7 is the one the saved track is read back under below.
        Track track = new Track().setId(-7).setVersion(1).setName("Ridge");
        Tag filename = new Tag();
        filename.k = "filename";
        filename.v = Uri.fromFile(gpx).toString();
        track.addToTags(filename);

        // Calling doInBackground directly runs the save synchronously, so its result can be
        // asserted at once.
        SaveTrackTaskResult result = (SaveTrackTaskResult) new SaveTrackTask(new SaveTrackTaskInput(null, track)).doInBackground();

        assertTrue(result.mSaveSucceeded);
        Track saved = new TrackWrapper().read(-7, Optional.<Long>absent(), false, false, true, ReadType.USER);
        List<PathPoint> points = saved.path.pathpoints;
        assertEquals(3, points.size());
        // late6 is latitude in millionths of a degree: 45.01 becomes 45010000.
        assertEquals(45010000, points.get(1).late6);
        // eleme2 is elevation in hundredths: 1100 becomes 110000.
        assertEquals(110000, points.get(1).eleme2);
        // The points are 0.01 degree of latitude apart on one meridian, so both legs are equal.
        // The first point's mileage is 0, and the third's is two legs in 1e-5 miles, cut to int
        // and compared within 1.
        double leg = MileageCalculator.distanceMilesSpherical(45000000, -120000000, 45010000, -120000000);
        assertEquals(0, points.get(0).mainlinemileagee5);
        assertEquals((int) (2 * leg * 100000.0), points.get(2).mainlinemileagee5, 1);
        // The filename tag is used only to find the file and must not be kept on the saved track.
        assertFalse(TagUtils.containsKey(saved.tags, "filename"));
    }
}
