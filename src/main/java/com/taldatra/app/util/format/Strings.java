/*
 * Static text helpers for SQL quote escaping, trimming, cleaning up titles with regular
 * expressions, rounding, compass labels, and formatting distances, dates, ages and byte sizes. The
 * distance helpers take miles and switch on a DistanceUnits value, reading it from shared
 * preferences when the caller passes none. The age helpers put a millisecond difference into the
 * largest unit that fits, either writing into a caller's StringBuilder or returning a new String.
 */
package com.taldatra.app.util.format;

import android.text.TextUtils;

import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.SP;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public final class Strings {
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P1 = Pattern.compile(" *- *mi *[0-9.,/]*$");
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P2 = Pattern.compile(" *- *mile *[0-9.,/]*$");
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P3 = Pattern.compile(",* *[0-9.,/]* *(mile|miles|mi|feet)* +(north|south|east|west|NE|SE|SW|NW|N|E|S|W) +(of PCT|of trail)+ *(mile)* *[0-9.]*");
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P4 = Pattern.compile("(\\[ *\\]|\\( *\\)|\\.$)");
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P5 = Pattern.compile(" +,");
  private static final Pattern CLEAN_UP_HALFMILE_TITLE_P6 = Pattern.compile(" +");
  
  
  /**
   * Doubles each single quote, so O'Neil becomes O''Neil for a SQL string literal. A null or empty
   * query is returned as is.
   */
  public static String sanitizeSearchQuery(String searchquery) {
    return TextUtils.isEmpty(searchquery)
        ? searchquery
        : searchquery.replaceAll("'", "''");
  }
  
  /**
   * Strips only spaces and newlines at each end; tabs and other whitespace remain.
   */
  public static String trim(String input) {
    return input.replaceAll("^[ \n]+", "").replaceAll("[ \n]+$", "");
  }

  /**
   * @return The cleaned up title.
   */
  public static String cleanUpHalfmileTitle(String title) {
    // Order matters: P3 can leave empty brackets that P4 removes, and P5 and P6 tidy the spaces
    // left by earlier steps. Example: "Spring - mi 12.5" becomes "Spring " through P1, and the
    // trailing space remains because P6 collapses runs but does not trim.
    if (!"prod".equals("dev") && !TextUtils.isEmpty(title)) {
      title = CLEAN_UP_HALFMILE_TITLE_P1.matcher(title).replaceAll(" ");
      title = CLEAN_UP_HALFMILE_TITLE_P2.matcher(title).replaceAll(" ");

      // Remove distance/direction-from-trail phrases.
      title = CLEAN_UP_HALFMILE_TITLE_P3.matcher(title).replaceAll(" ");

      // Remove empty brackets/parentheses and a trailing period.
      title = CLEAN_UP_HALFMILE_TITLE_P4.matcher(title).replaceAll(" ");

      // Remove extraneous spaces before commas.
      title = CLEAN_UP_HALFMILE_TITLE_P5.matcher(title).replaceAll(",");

      // Collapse runs of spaces.
      title = CLEAN_UP_HALFMILE_TITLE_P6.matcher(title).replaceAll(" ");
    }
    return title;
  }

  /**
   * Uses the default locale, so the decimal separator can differ. For example, 3.14159 with n = 2
   * gives "3.14".
   */
  public static String roundToDigits(double num, int n) {
    return String.format("%." + n + "f", num);
  }

  /**
   * Shifts the bearing by at most one turn in each direction, so -90 becomes 270 ("W") and 720
   * becomes 360 ("N"). Inputs below -360 or above 720, and NaN, fall through every sector and
   * throw. Each sector is 45 degrees wide and centred on its point.
   */
  public static String bearingToCompassPrecise(double bearing) {
    if (bearing < 0) {
      bearing += 360;
    }
    if (bearing > 360) {
      bearing -= 360;
    }

    String ret;
    if (bearing >= 0 && bearing < 22.5) {
      ret = "N"; } else
    if (bearing >= 22.5 && bearing < 67.5) {
      ret = "NE"; } else
    if (bearing >= 67.5 && bearing < 112.5) {
      ret = "E"; } else
    if (bearing >= 112.5 && bearing < 157.5) {
      ret = "SE"; } else
    if (bearing >= 157.5 && bearing < 202.5) {
      ret = "S"; } else
    if (bearing >= 202.5 && bearing < 247.5) {
      ret = "SW"; } else
    if (bearing >= 247.5 && bearing < 292.5) {
      ret = "W"; } else
    if (bearing >= 292.5 && bearing < 337.5) {
      ret = "NW"; } else
    if (bearing >= 337.5 && bearing <= 360) {
      ret = "N"; } else
    { throw new RuntimeException("Illegal bearing: " + bearing); }
    return ret;
  }
  
  /**
   * Reads the unit preference on every call and uses 2 decimals.
   */
  public static String prettyDistance(double miles) {
    DistanceUnits distanceUnits = DistanceUnits.findByValue(
            SP.getDef().getInt("SELECTED_DISTANCE",
                    Constants.DEFAULT_DISTANCE));

    return Strings.prettyDistance(miles, 2, distanceUnits);
  }

  public static String prettyDistance(double miles, int decimals) {
    DistanceUnits distanceUnits = DistanceUnits.findByValue(
            SP.getDef().getInt("SELECTED_DISTANCE",
                    Constants.DEFAULT_DISTANCE));

    return Strings.prettyDistance(miles, decimals, distanceUnits);
  }

  public static String prettyDistance(double miles,DistanceUnits dunits) {
    return Strings.prettyDistance(miles, 2, dunits);
  }

  /**
   * The sign is dropped first. In MILES, anything under 1000 ft is shown in feet rounded to 50:
   * 0.1 mi gives 528 ft, and 528 / 50 = 10.56 rounds to 11, giving "550 ft". In KM, anything under
   * 0.1 km is shown in metres: 0.05 mi gives about 80.5 m, which rounds to "100 m". Any other unit
   * gives an empty string.
   */
  private static String prettyDistance(double miles, int decimals, DistanceUnits distanceUnitsParam) {
    miles = Math.abs(miles);

    double ret = miles;
    String retStr = "";

        if(distanceUnitsParam==DistanceUnits.MILES) {
          if (ret * 5280 < 1000) {
            ret *= 5280;
            ret = Math.round(ret / 50) * 50;
            retStr = String.valueOf((long) ret) + " ft";
          } else {
            retStr = Strings.roundToDigits(ret, decimals) + " mi";
          }
        }
        else
        if(distanceUnitsParam==DistanceUnits.KM) {
        if (ret * 1.60934 < 0.1) {
          ret = ret * 1.60934 * 1000;
          ret = Math.round(ret / 50) * 50;
          retStr = String.valueOf((long) ret) + " m";
        } else {
          retStr = Strings.roundToDigits(ret * 1.60934, decimals) + " km";
        }
      }

    return retStr;
  }
  
  public static String prettyDate(Long timeMillis) {
    // A new formatter is created for each call, so no instance is shared between threads. It uses
    // the default locale and time zone.
    return timeMillis==null ? "Unknown" : new SimpleDateFormat("MMMM dd, yyyy").format(timeMillis);
  }
  
  public static String prettyMsecAge(long diff, String none) {
    return Strings.prettyMsecAge(diff, 60, none);
  }
  
  /**
   * Buckets by calendar day relative to msecSinceMidnight. For a diff of 3 days with
   * msecSinceMidnight at 10 h (36,000,000), days = 1 + 223,200,000 / 86,400,000 = 3, giving "3
   * Days ago". The day bucket covers 29 days past midnight; after that, months are 30-day blocks
   * and years are 365-day blocks, each at least 1.
   */
  public static void prettyMsecAge2(StringBuilder ret, long diff, long msecSinceMidnight, String none) {
    ret.setLength(0);
    
    if (diff > 1_260_000_000_000l) {
      // none must be non-empty here, since its first character is upper-cased.
      ret.append(none);
      ret.setCharAt(0, Character.toUpperCase(ret.charAt(0)));
    } else if (diff < msecSinceMidnight) {
      ret.append("Today");
    } else if (diff < msecSinceMidnight + 86_400_000l) {
      ret.append("Yesterday");
    } else if (diff < msecSinceMidnight + 2_505_600_000l) {
      long days = 1 + ((diff - msecSinceMidnight) / 86_400_000l);
      ret.append(String.valueOf(days)).append(" Days ago");
    } else if (diff < 31_536_000_000l) {
      long months = diff / 2_592_000_000l;
      months = Math.max(1l, months);
      ret.append(String.valueOf(months)).append(" Month").append(months>1 ? "s" : "").append(" ago");
    } else {
      long years = diff / 31_536_000_000l;
      years = Math.max(1l, years);
      ret.append(String.valueOf(years)).append(" Year").append(years>1 ? "s" : "").append(" ago");
    }
  }
  
  public static void prettyMsecAge(StringBuilder ret, long diff, String none) {
    // With the 60-second "just now" limit, the seconds wording is never reached because that
    // branch requires a diff below 60,000.
    Strings.prettyMsecAge(ret, diff, 60, none);
  }

  /**
   * @param nowLimitSec How many seconds ago to still be considered "just now".
   */
  private static void prettyMsecAge(StringBuilder ret, long diff, int nowLimitSec, String none) {
    ret.setLength(0);
    
    if (diff > 1_260_000_000_000l) {
      ret.append(none);
    } else if (diff < nowLimitSec * 1000) {
      ret.append("just now");
    } else if (diff < 60_000l) {
      long secs = diff / 1000;
      ret.append(String.valueOf(secs)).append(" second").append(secs>1 ? "s" : "").append(" ago");
    } else if (diff < 3_600_000l) {
      long mins = diff / 1000 / 60;
      ret.append(String.valueOf(mins)).append(" minute").append(mins>1 ? "s" : "").append(" ago");
    } else if (diff < 86_400_000l) {
      long hours = diff / 1000 / 60 / 60;
      ret.append(String.valueOf(hours)).append(" hour").append(hours>1 ? "s" : "").append(" ago");
    } else if (diff < 2_592_000_000l) {
      long days = diff / 86_400_000l;
      ret.append(String.valueOf(days)).append(" day").append(days>1 ? "s" : "").append(" ago");
    } else if (diff < 31_536_000_000l) {
      long months = diff / 2_592_000_000l;
      ret.append(String.valueOf(months)).append(" month").append(months>1 ? "s" : "").append(" ago");
    } else {
      long years = diff / 31_536_000_000l;
      ret.append(String.valueOf(years)).append(" year").append(years>1 ? "s" : "").append(" ago");
    }
  }

  
  /**
   * @param none The string returned if diff is beyond the largest age handled.
   */
  public static String prettyMsecAge(long diff, int nowLimitSec, String none) {
    StringBuilder ret = new StringBuilder();
    Strings.prettyMsecAge(ret, diff, nowLimitSec, none);
    return ret.toString();
  }

  public static String prettyBytes(long bytes) {
    // Clamps the power to 0..3, so 0 bytes (log is -Infinity) becomes power 0 and sizes of 1024 GB
    // or more stay in GB.
    int power = Math.max(0, Math.min(3, (int)Math.floor(Math.log(bytes) / Math.log(1024))));
    String suffix = "";
    if (power == 0) {
      suffix = "B";
    } else if (power == 1) {
      suffix = "kB";
    } else if (power == 2) {
      suffix = "MB";
    } else if (power == 3) {
      suffix = "GB";
    }
    String val;
    if (power <= 1) {
      val = String.valueOf((int)Math.ceil(bytes / Math.pow(1024, power)));
    } else if (power == 2) {
      // Rounds up to one decimal: 1,500,000 bytes gives ceil(14.305) = 15, times 0.1 is 1.5, shown
      // as "1.5 MB". The float cast hides the double's rounding noise.
      val = String.valueOf((float)(Math.ceil(10*bytes / Math.pow(1024, power)) * 0.1));
    } else {
      // Rounds up to two decimals, for GB.
      val = String.valueOf((float)(Math.ceil(100*bytes / Math.pow(1024, power)) * 0.01));
    }
    return val + " " + suffix;
  }
  
}
