/*
 * Runs the weather dialog against a local WeatherServer, which the class starts once on port 8092
 * and stops after all tests. The test waits for the dialog's list to fill, then fetches the same
 * daily forecast from the server directly to learn the expected days. It then binds one row twice
 * to compare its maximum in Fahrenheit and, after the temperature preference changes, in Celsius.
 */
package com.taldatra.app.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.R;
import com.taldatra.app.util.SP;
import com.taldatra.weatherserver.WeatherServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A point's weather dialog lists the days the weather service computed, in °F, then in °C. */
@RunWith(RobolectricTestRunner.class)
public class PointWeatherDialogTest {

    private static WeatherServer sServer;

    @BeforeClass
    public static void startWeatherService() throws Exception {
        sServer = WeatherServer.start(8092); // the weather_server_port setting
    }

    @AfterClass
    public static void stopWeatherService() {
        sServer.stop();
    }

    @Test
    public void listsTheForecastDaysInTheSelectedUnit() throws Exception {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PointWeatherDialog.showDialog(a, "Springer Mountain", new LatLng(34.6266, -84.1939));
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, idling the main looper each
        // time so that the loaded forecast can reach the adapter.
        for (int i = 0; i < 200 && rv.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        final JSONArray days;
        try (InputStream in = new URL("http://127.0.0.1:8092/data/2.5/forecast/daily"
                + "?lat=34.6266&lon=-84.1939&cnt=10&units=imperial&appid=test").openStream()) {
            // The \A delimiter makes next() return the whole response body as one token.
            days = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("list");
        }
        assertEquals(days.length(), rv.getAdapter().getItemCount());
        final double max = days.getJSONObject(2).getJSONObject("temp").getDouble("max");
        assertEquals(String.format("%.0f°", max), tempMax(rv, 2));

        SP.getDef().edit().putString("SELECTED_TEMPERATURE", "°C").commit();
        // The row is bound again after the change, so it shows Celsius: a maximum of 71.6 gives
        // (71.6 − 32) × 5 / 9 = 22, which is formatted as 22°.
        assertEquals(String.format("%.0f°", (max - 32) * 5 / 9), tempMax(rv, 2));
    }

    private static String tempMax(final RecyclerView rv, final int position) {
        final RecyclerView.Adapter adapter = rv.getAdapter();
        // Creates and binds a new holder on each call instead of reading a laid-out row, so the
        // text reflects the preferences at the moment of the call.
        final RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.wx_temp_max)).getText().toString();
    }
}
