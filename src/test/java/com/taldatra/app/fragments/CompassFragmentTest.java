/*
 * Checks that the compass page turns orientation-sensor readings into its two heading lines. The
 * test stores a last known location in preferences, registers shadow orientation and accelerometer
 * sensors, and opens fragment 9 through the event bus. Once the fragment listens, it feeds
 * readings and compares the texts. The true heading is the magnetic heading plus the declination
 * that GeomagneticField gives for the stored point at the current time.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The compass (fragment 9) shows the magnetic heading the orientation sensor reports, and the true heading with the declination at my last location. */
@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {

    @Test
    public void compassShowsTheSensorsHeading() throws Exception {
        SP.getDef().edit().putInt("LAST_ME_LOCATION_LATE6", 47600000).putInt("LAST_ME_LOCATION_LONE6", -122300000).commit();
        SensorManager sensors = (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadow.addSensor(orientation);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MainActivity activity = DetailPages.start();
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 9,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        // Events are sent only after the fragment has registered for the orientation sensor.
        // Otherwise sendSensorEventToListeners would reach no one and the texts would stay unset.
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("9") != null
                && shadow.hasListener((CompassFragment) activity.getFragmentManager().findFragmentByTag("9"), orientation));
        // Two identical 90° readings with timestamps 1 ms and 2 ms apart in nanoseconds. Whatever
        // the fragment does with successive readings, the heading stays 90.
        for (long t = 1; t <= 2; t++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).setTimestamp(t * 1000000L).build());
        }

        // Rounded the way the page shows whole degrees. If the declination rounds to 15, the
        // second line must read "True heading: 105°".
        int declination = Math.round(new GeomagneticField(47.6f, -122.3f, 0f, System.currentTimeMillis()).getDeclination());
        TextView heading1 = (TextView) activity.findViewById(R.id.compass_heading1), heading2 = (TextView) activity.findViewById(R.id.compass_heading2);
        assertEquals("Magnetic Heading: 90\u00b0", heading1.getText().toString());
        assertEquals("True heading: " + (90 + declination) + "\u00b0", heading2.getText().toString());

        // after the sensor was quiet for a few seconds, the next reading's heading (within the one-degree band), not one far past it
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {100f, 0f, 0f}).setTimestamp(5002000000L).build());
        // The timestamp 5002000000 ns is about 5 s after the 2 ms reading. This is the quiet gap
        // the comment above refers to, and 99 is the value the test requires for a raw reading of
        // 100.
        assertEquals("Magnetic Heading: 99\u00b0", heading1.getText().toString());
    }
}
