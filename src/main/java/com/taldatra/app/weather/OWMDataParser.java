/*
 * Parses a daily forecast JSON string into one Day per element of its list array, in array order.
 * Dates are not read from the JSON: element i is dated now plus i days on the device calendar.
 * Only the first weather entry of each element supplies the description and icon code. Any missing
 * key or wrong type throws JSONException, which aborts the whole parse.
 */
package com.taldatra.app.weather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OWMDataParser {

    public static ArrayList<Day> getWeatherDataFromJson(String forecastJsonStr)
            throws JSONException {
        final String OWM_LIST = "list";
        final String OWM_TEMPERATURE = "temp";
        final String OWM_MAX = "max";
        final String OWM_MIN = "min";
        final String OWM_DESCRIPTION = "main";
        final String OWM_WEATHER = "weather";
        final String OWM_HUMIDITY = "humidity";
        final String OWM_PRESSURE = "pressure";
        final String OWM_WINDSPEED = "speed";
        final String OWM_ICON = "icon";

        JSONObject jsonForecast = new JSONObject(forecastJsonStr);
        JSONArray weatherArray = jsonForecast.getJSONArray(OWM_LIST);
        ArrayList<Day> forecastDays = new ArrayList<>();
        for(int i = 0; i < weatherArray.length(); i++) {
            JSONObject dayForecast = weatherArray.getJSONObject(i);
            GregorianCalendar gc = new GregorianCalendar();
            // For example, if the current time is on the 5th, element 0 is dated the 5th and
            // element 2 the 7th, both at the current time of day.
            gc.add(Calendar.DATE, i);

            // Further weather entries for the day are ignored, and an empty array throws.
            JSONObject weatherObject = dayForecast.getJSONArray(OWM_WEATHER).getJSONObject(0);
            String description = weatherObject.getString(OWM_DESCRIPTION);
            String icon = weatherObject.getString(OWM_ICON);
            Double humidity = dayForecast.getDouble(OWM_HUMIDITY);
            Double pressure = dayForecast.getDouble(OWM_PRESSURE);
            Double wind = dayForecast.getDouble(OWM_WINDSPEED);


            JSONObject temperatureObject = dayForecast.getJSONObject(OWM_TEMPERATURE);
            Day currDay = new Day();
            currDay.dateInMillis = gc.getTimeInMillis();
            // Temperatures are copied as given, with no unit conversion.
            currDay.tempMax = temperatureObject.getDouble(OWM_MAX);
            currDay.tempMin = temperatureObject.getDouble(OWM_MIN);
            currDay.weatherDescription = description;
            currDay.iconCode = icon;
            currDay.humidity = humidity;
            currDay.pressure = pressure;
            currDay.wind = wind;
            forecastDays.add(currDay);
        }

        return forecastDays;
    }
}
