/*
 * Loads the main track, gives the shadow telephony manager an operator and a country and the
 * location manager a GPS fix, then starts SSLService and changes the signal strength. The ss table
 * is read back through the master provider as one line of text. The expected row shows the fix in
 * E6 units, its accuracy, the GSM flag, the level and the operator values. A start command of type
 * 0 must stop the service, after which a further signal change must add no row.
 */
package com.taldatra.app.services.signalstrengthlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.mileagecalc.MileageCalculatorTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The signal-strength logger, started as a service, logs a signal change at the fix it has near the trail; type 0 stops it. */
@RunWith(RobolectricTestRunner.class)
public class SSLServiceTest {

    /**
     * Builds a SignalStrength holding a single GSM cell strength at the given RSSI in dBm. Setting
     * it on the shadow is how the test makes the signal change.
     */
    private static void signal(ShadowTelephonyManager tm, int rssi) {
        tm.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.<CellSignalStrength>of(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
    }

    /**
     * Joins each row's columns with spaces and ends each row with ";", so "a b;c d;" means two
     * rows and an empty table gives "".
     */
    private static String loggedRows() {
        final StringBuilder rows = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawquery", "SELECT late6, lone6, accuracym, isGsm, lvl, mccmnc, country FROM ss").build(),
                null, null, null, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? " " : ";");
                }
            }
        }
        return rows.toString();
    }

    @Test
    public void signalChangeIsLoggedAtTheFixUntilStopped() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MileageCalculatorTest.mainTrack();
        final ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // The operator string and the country ISO are expected back verbatim in the mccmnc and
        // country columns.
        tm.setNetworkOperator("310260");
        tm.setNetworkCountryIso("us");
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 45.005 and -120.001 degrees give the E6 values 45005000 and -120001000 in the expected
        // row, and accuracy 8 m is logged as 8.
        fix.setLatitude(45.005);
        fix.setLongitude(-120.001);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix); // the device's last fix

        final ServiceController<SSLService> service = Robolectric.buildService(SSLService.class, new Intent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle(); // Play Services connects
        // A change to -75 must add exactly one row, with isGsm 1 and level 4.
        signal(tm, -75);
        assertEquals("45005000 -120001000 8 1 4 310260 us;", loggedRows());

        // The same controller delivers the stop command as startId 2.
        service.withIntent(new Intent().putExtra("type", 0)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        signal(tm, -100);
        // The table still holds only the first row, so the -100 change made after the stop was not
        // logged.
        assertEquals("45005000 -120001000 8 1 4 310260 us;", loggedRows());
    }
}
