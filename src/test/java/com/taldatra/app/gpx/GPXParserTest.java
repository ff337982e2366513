/*
 * Writes a small GPX file into a JUnit temporary folder, parses it with GPXParser, and checks the
 * track's description, each point's fixed-point coordinates and elevation, and the zoom level at
 * which each point first shows.
 */
package com.taldatra.app.gpx;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.taldatra.app.gpx.domain.Gpx;
import com.taldatra.app.gpx.domain.TrackPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A GPX file with one track parses into the track's points, each with the zoom it first shows at. */
@RunWith(RobolectricTestRunner.class)
public class GPXParserTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void oneTrackParsesIntoItsPoints() throws Exception {
        File gpx = mFolder.newFile("walk.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><desc>Ridge</desc><trkseg>"
                + "<trkpt lat=\"45.0\" lon=\"-120.0\"><ele>1000.5</ele></trkpt>"
                + "<trkpt lat=\"45.00001\" lon=\"-120.00001\"><ele>1001</ele></trkpt>"
                + "<trkpt lat=\"45.1\" lon=\"-120.0\"><ele>1200</ele></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));

        Gpx parsed = GPXParser.parseDocument(GPXParser.getDocument(Uri.fromFile(gpx)));

        assertEquals(1, parsed.mTracks.size());
        assertEquals("Ridge", parsed.mTracks.get(0).mTrackDesc);
        List<TrackPoint> points = parsed.mTracks.get(0).mTrackSegments.get(0).mTrackPoints;
        assertEquals(3, points.size());
        // 45.00001 degrees times a million gives 45000010, and -120.00001 gives -120000010.
        assertEquals(45000010, points.get(1).mLate6);
        assertEquals(-120000010, points.get(1).mLone6);
        // Elevation is kept in hundredths of a metre, so 1001 m × 100 = 100100.
        assertEquals(100100, points.get(1).mEleme2);
        // the ends show from zoom 5, the point 1.4 m beside the start only from zoom 19
        assertEquals(5, points.get(0).mZlfo);
        assertEquals(19, points.get(1).mZlfo);
        assertEquals(5, points.get(2).mZlfo);
    }
}
