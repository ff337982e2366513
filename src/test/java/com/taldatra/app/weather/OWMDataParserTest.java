/*
 * Feeds OWMDataParser.getWeatherDataFromJson a two-entry daily forecast and checks that the list
 * yields one Day per entry, in order. The second Day's description, icon, temperatures, wind,
 * humidity and pressure must come from the second entry. Its date must fall one calendar day after
 * the first Day's.
 */
package com.taldatra.app.weather;

import static org.junit.Assert.assertEquals;

import com.taldatra.app.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** An OpenWeatherMap daily forecast becomes the days the weather dialog lists, one a day from today. */
public class OWMDataParserTest {

    @Test
    public void eachListEntryIsTheNextDayWithItsWeather() throws Exception {
        final List<Day> days = OWMDataParser.getWeatherDataFromJson("{\"list\":["
                + "{\"temp\":{\"min\":41.5,\"max\":60.2},\"weather\":[{\"main\":\"Clear\",\"icon\":\"01d\"}],\"speed\":3.4,\"humidity\":40,\"pressure\":1021},"
                + "{\"temp\":{\"min\":45,\"max\":52},\"weather\":[{\"main\":\"Rain\",\"icon\":\"10n\"}],\"speed\":12.5,\"humidity\":88,\"pressure\":1003}]}");

        assertEquals(2, days.size());
        final Day tomorrow = days.get(1);
        assertEquals("Rain", tomorrow.weatherDescription);
        // The raw icon code "10n" is not compared; the test checks the drawable that
        // WeatherUtil.getItemWeatherIcon maps it to.
        assertEquals(R.drawable.light_rain_day, WeatherUtil.getItemWeatherIcon(tomorrow.iconCode));
        assertEquals(52, tomorrow.tempMax, 0);
        assertEquals(45, tomorrow.tempMin, 0);
        assertEquals(12.5, tomorrow.wind, 0);
        assertEquals(88, tomorrow.humidity, 0);
        assertEquals(1003, tomorrow.pressure, 0);
        // Comparing DAY_OF_YEAR after Calendar.add also holds across a year end: 31 Dec plus one
        // day is day 1, the same as the next Day's date.
        final Calendar next = days.get(0).getDate();
        next.add(Calendar.DATE, 1);
        assertEquals(next.get(Calendar.DAY_OF_YEAR), tomorrow.getDate().get(Calendar.DAY_OF_YEAR));
    }
}
