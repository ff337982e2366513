package com.taldatra.app.weather;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Fetches the ten-day forecast (°F) for a position from the weather service named by the settings
 * weather_server_url and weather_api_key (OpenWeatherMap's daily forecast). The result handed to
 * onPostExecute is the ArrayList of {@link Day}s, or null when the forecast could not be had.
 */
public class TenDayForecastHandler extends ThreadPoolAsyncTask<LatLng, Void, Object> {

    private final static OkHttpClient sOkHttpClient = new OkHttpClient();

    @Override
    protected final Object doInBackground(final LatLng... params) {
        final Context context = MyApplication.getInstance();
        final Request request = new Request.Builder()
                .url(context.getString(R.string.weather_server_url)
                        + "?lat=" + params[0].latitude + "&lon=" + params[0].longitude
                        + "&cnt=10&units=imperial&appid=" + context.getString(R.string.weather_api_key))
                .build();
        try (Response response = sOkHttpClient.newCall(request).execute()) {
            if (response.code() != 200) {
                return null;
            }
            return OWMDataParser.getWeatherDataFromJson(response.body().string());
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
