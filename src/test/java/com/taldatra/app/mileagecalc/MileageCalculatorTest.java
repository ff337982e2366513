/*
 * Writes a small main track into the master database, then checks how MileageCalculator places a
 * spot off it (mileage, distance and bearing from the trail) and how MileageFormatter and
 * DistanceUtils word the result. mainTrack() must run before MileageCalculator.getInstance,
 * because it selects trail 3 and marks the initial sync complete.
 */
package com.taldatra.app.mileagecalc;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.hamp.type.Mileage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where a spot is on the trail (mileage, distance and bearing off it), and how the app words it. */
@RunWith(RobolectricTestRunner.class)
public class MileageCalculatorTest {
    /**
     * Great-circle miles of 0.01 degree of latitude, in e5 units and truncated to int (about
     * 69,000, so roughly 0.69 mi).
     */
    private static final int LEG = (int) (1e5 * MileageCalculator.distanceMilesSpherical(45000000, -120000000, 45010000, -120000000));

    /** The trail's main track (tagged mt), due north from 45.00 N 120 W in two legs of 0.01 degree. */
    public static void mainTrack() {
        // Writes go straight through the provider's open helper rather than through content
        // resolver inserts.
        final SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider())
                .myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO tracks (id, version, name, swlate6, swlone6, nelate6, nelone6) VALUES (9, 1, 'Main', 45000000, -120000000, 45020000, -120000000)");
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (9, 1, 'mt', '1')");
        // The 3 here matches SELECTED_TRAIL and getInstance(3).
        db.execSQL("INSERT INTO selector_map VALUES (9, 1, 3)");
        db.execSQL("INSERT INTO paths_map (track_id, track_version, path_id, path_version) VALUES (9, 1, 20, 1)");
        for (int i = 0; i < 3; i++) {
            // Point i lies at 45.00 + 0.01*i N, and its cumulative mileage is LEG*i: 0, LEG,
            // 2*LEG.
            db.execSQL("INSERT INTO path_points VALUES (" + (30 + i) + ", 1, " + (45000000 + 10000 * i) + ", -120000000, 100000, " + (LEG * i) + ", 0)");
            db.execSQL("INSERT INTO path_points_map VALUES (20, 1, " + i + ", " + (30 + i) + ", 1)");
        }
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3L).putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
    }

    @Test
    public void spotEastOfTheTrailGetsItsMileageAndIsWorded() throws Exception {
        mainTrack();
        // The spot lies halfway along the second leg in latitude and 0.01 degree east of it.
        final Mileage m = MileageCalculator.getInstance(3).get()
                .computeMileage(new LatLng(45.015, -119.99), MileageCalculator.IncludeTracks.MAIN_TRACK_ONLY).get(0).mileage;
        final float[] east = new float[2];
        Location.distanceBetween(45.015, -120, 45.015, -119.99, east);

        // Halfway between mileages LEG and 2*LEG gives 1.5*LEG; the tolerance of 2 absorbs integer
        // truncation.
        assertEquals(3 * LEG / 2, m.mileagee5, 2);
        // Metres are converted to miles and then to e5; the tolerance of 500 is 0.005 mi.
        assertEquals(east[0] * 0.000621371 * 1e5, m.milesfromtraile5, 500);
        assertEquals(90, m.bearingfromtraile6 / 1e6, 0.1);
        assertEquals("(0.49 mi E of) Main mi 1.04", MileageFormatter.getInstance().toString("Main", m));
        // from the trail's start, the spot is the miles along the trail plus the miles off it to the north
        SP.getDef().edit().putInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0).putInt("LAST_ME_MILES_FROM_TRAILE5_MAIN", 0)
                .putInt("LAST_ME_LOCATION_LATE6", 45000000).putInt("LAST_ME_LOCATION_LONE6", -120000000).commit();
        assertEquals("N 1.52 mi", DistanceUtils.distanceFromMeString(45015000, -119990000,
                Optional.of(m.mileagee5), Optional.of(m.milesfromtraile5)));
    }
}
