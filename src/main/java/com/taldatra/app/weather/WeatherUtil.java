/*
 * Maps weather icon codes to app drawables and converts Fahrenheit to Celsius.
 */
package com.taldatra.app.weather;

import com.taldatra.app.R;

public final class WeatherUtil {
    /**
     * Day and night variants of a code share one drawable, codes 02 and 04 both give
     * few_clouds_day, and any unlisted code falls back to clear_day. A null code throws
     * NullPointerException.
     */
    public static int getItemWeatherIcon(final String OWMIconCode) {
        return switch (OWMIconCode) {
            case "01d", "01n" -> R.drawable.clear_day;
            case "02d", "02n" -> R.drawable.few_clouds_day;
            case "03d", "03n" ->
                    R.drawable.broken_clouds;
            case "04d", "04n" ->
                    R.drawable.few_clouds_day;
            case "09d", "09n" -> R.drawable.shower_rain;
            case "10d", "10n" -> R.drawable.light_rain_day;
            case "11d", "11n" -> R.drawable.thunderstorm;
            case "13d", "13n" -> R.drawable.snow;
            case "50d", "50n" -> R.drawable.mist;
            default -> R.drawable.clear_day;
        };
    }

    public static double convertFahrenheitToCelsius(double double_temperature)
    {
        // For example, 212 gives 180 * 5 / 9 = 100 and 32 gives 0; the double operand keeps the
        // division from truncating.
        return (double_temperature - 32) * 5 / 9;
    }
}
