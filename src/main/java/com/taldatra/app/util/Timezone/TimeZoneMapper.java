package com.taldatra.app.util.Timezone;

/**
 * The time zone of a position: the North American zones the trails lie in, from a small table of
 * latitude/longitude boxes (zone borders taken as straight lines), else the nautical zone of the
 * longitude (Etc/GMT±h, 15° wide).
 */
public final class TimeZoneMapper {

    // {min lat, max lat, min lon, max lon}, first match wins
    private static final double[][] BOXES = {
            {18, 23, -161, -154},
            {51, 72, -170, -129},
            {31.3, 37, -114.8, -109.05},
            {42, 45.6, -117.05, -111},
            {24, 50, -125, -114.05},
            {24, 50, -114.05, -102},
            {24, 50, -102, -85.5},
            {24, 48, -85.5, -66.9},
    };
    private static final String[] ZONES = {
            "Pacific/Honolulu",
            "America/Anchorage",
            "America/Phoenix",
            "America/Boise",
            "America/Los_Angeles",
            "America/Denver",
            "America/Chicago",
            "America/New_York",
    };

    private TimeZoneMapper() {
    }

    public static String latLngToTimezoneString(final double lat, final double lon) {
        for (int i = 0; i < BOXES.length; i++) {
            if (lat >= BOXES[i][0] && lat < BOXES[i][1] && lon >= BOXES[i][2] && lon < BOXES[i][3]) {
                return ZONES[i];
            }
        }
        final long hours = Math.round(lon / 15);
        // Etc/GMT+h is h hours behind UTC
        return hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours < 0 ? "+" : "-") + Math.abs(hours);
    }
}
