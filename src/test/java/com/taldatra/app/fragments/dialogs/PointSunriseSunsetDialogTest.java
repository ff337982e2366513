/*
 * Checks that PointSunriseSunsetDialog formats sunrise and sunset in the zone it is given, not in
 * the JVM default zone. The test moves the default zone far away, resolves the point's zone from
 * its coordinates, shows the dialog, and recomputes the expected times with the same calculator
 * library. tearDown puts the default zone back so later tests are unaffected.
 */
package com.taldatra.app.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.taldatra.app.R;
import com.taldatra.app.util.Timezone.TimeZoneMapper;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A point's sunrise/sunset dialog shows today's times in the point's zone, not the device's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PointSunriseSunsetDialogTest {

    /**
     * Captured when the test instance is built, before the test changes the default, so that
     * tearDown can restore it.
     */
    private final TimeZone mDeviceZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mDeviceZone);
    }

    @Test
    public void showsTodaysTimesInThePointsZone() {
        // A default zone far from the point's zone means any use of the device zone would give a
        // different time, and often a different day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        final double lat = 34.6266, lon = -84.1939; // Springer Mountain, Georgia
        final String zone = TimeZoneMapper.latLngToTimezoneString(lat, lon);
        assertEquals("America/New_York", zone);

        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PointSunriseSunsetDialog.showDialog(a, "Springer Mountain", new Location(lat, lon), zone);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();

        final SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new Location(lat, lon), zone);
        // the calendar's day (the device's today); the calculator reads a date in the point's zone
        final Calendar device = Calendar.getInstance();
        final Calendar today = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Copies only the date fields; the time of day stays that of now in the point's zone,
        // which the calculator ignores when it reads the date.
        today.set(device.get(Calendar.YEAR), device.get(Calendar.MONTH), device.get(Calendar.DAY_OF_MONTH));
        assertEquals(twelveHour(calculator.getOfficialSunriseForDate(today)),
                ((TextView) dialog.findViewById(R.id.data_official_sunrise_time_tv)).getText().toString());
        assertEquals(twelveHour(calculator.getCivilSunsetForDate(today)),
                ((TextView) dialog.findViewById(R.id.data_twilight_sunset_time_tv)).getText().toString());
    }

    private static String twelveHour(final String hhmm) {
        // Turns the calculator's 24-hour text into the dialog's form; for example, 18:05 becomes
        // 6:05 PM in an English locale.
        return LocalTime.parse(hhmm).format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()));
    }
}
