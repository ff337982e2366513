/*
 * Formats a position along a named track, optionally prefixed by its distance and compass bearing
 * off the track, in the user's selected distance unit. The public overloads gather fixed-point
 * ints from a Mileage, a Cursor row or stored preferences, scale them to doubles and pass them to
 * one private formatter. The selected unit is kept in a static field. It is read when the
 * singleton is built and refreshed by a preference listener, so calls made after a settings change
 * use the new unit.
 */
package com.taldatra.app.util.format;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.hamp.type.Mileage;

public final class MileageFormatter {
  /**
   * Created during class initialisation. The two static fields below have no initialisers, so the
   * values the constructor writes into them are not reset when their declarations are reached.
   */
  private static MileageFormatter sInstance = new MileageFormatter();
  
  public static MileageFormatter getInstance() {
    return sInstance;
  }
  
  private static DistanceUnits sDistanceUnits;
  /**
   * Kept in a static field so that a strong reference exists. SharedPreferences does not hold one
   * itself, and an unreferenced listener could be collected and stop receiving changes.
   */
  private static SharedPreferences.OnSharedPreferenceChangeListener mSPListener;
  
  private MileageFormatter() {
    sDistanceUnits = DistanceUnits.findByValue(SP
        .getDef().getInt("SELECTED_DISTANCE",
            Constants.DEFAULT_DISTANCE));
    
    mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("SELECTED_DISTANCE")) {
          sDistanceUnits = DistanceUnits.findByValue(
              SP.getDef().getInt("SELECTED_DISTANCE",
                  Constants.DEFAULT_DISTANCE));
        }
      }
    };
    SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);
  }
  
  
  /**
   * When snapping is on, the off-trail distance is passed as 0, which is below the 0.1 threshold,
   * so no "(... of)" prefix appears.
   */
  public final synchronized String toString(String mileageSystemShortName, Mileage mileage, int snapToTrail) {
    return snapToTrail == MileageCalculator.SnapToTrail.NO
        ? toString(mileageSystemShortName, mileage.mileagee5, mileage.milesfromtraile5, mileage.bearingfromtraile6, 0.1, 2)
        : toString(mileageSystemShortName, mileage.mileagee5, 0, 0, 0.1, 2);
  }
  
  public final synchronized String toString(String mileageSystemShortName, Mileage mileage) {
    return toString(mileageSystemShortName, mileage, MileageCalculator.SnapToTrail.NO);
  }
  
  /**
   * Extra-track columns win over main columns when present and non-null, and their track name then
   * replaces the caller's name. If neither mileage column exists or both are null, "Location
   * Unknown" is returned. Stored ints are scaled back, so 1234567 in a mileage column becomes
   * 12.34567.
   */
  public final synchronized String toString(Cursor cursor, String mileage_selector_shortname) {
    double milesFromTrail;
    double bearingFromTrail;
    double trackMileage;
    
    if (cursor.getColumnIndex("extramileagee5") >= 0 && !cursor.isNull(cursor.getColumnIndexOrThrow("extramileagee5"))) {
      mileage_selector_shortname = cursor.getString(cursor.getColumnIndexOrThrow("extratrackname"));
      trackMileage = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("extramileagee5"));
      milesFromTrail = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("extramilesfromtraile5"));
      bearingFromTrail = 1e-6 * cursor.getInt(cursor.getColumnIndexOrThrow("extrabearingfromtraile6"));
    } else if (cursor.getColumnIndex("mainmileagee5") >= 0 && !cursor.isNull(cursor.getColumnIndexOrThrow("mainmileagee5"))) {
      trackMileage = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("mainmileagee5"));
      milesFromTrail = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("mainmilesfromtraile5"));
      bearingFromTrail = 1e-6 * cursor.getInt(cursor.getColumnIndexOrThrow("mainbearingfromtraile6"));
    } else {
      return "Location Unknown";
    }
    return toString(mileage_selector_shortname, trackMileage, milesFromTrail, bearingFromTrail, 0.1, 2);    
  }
  
  /**
   * Same selection as the overload above, except that in the main case the name is read from the
   * row's mileage_selector_shortname column rather than taken from an argument.
   */
  public final synchronized String toString(Cursor cursor) {
    double milesFromTrail;
    double bearingFromTrail;
    double trackMileage;
    String mcodeshortname;
    
    if (cursor.getColumnIndex("extramileagee5") >= 0 && !cursor.isNull(cursor.getColumnIndexOrThrow("extramileagee5"))) {
      mcodeshortname = cursor.getString(cursor.getColumnIndexOrThrow("extratrackname"));
      trackMileage = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("extramileagee5"));
      milesFromTrail = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("extramilesfromtraile5"));
      bearingFromTrail = 1e-6 * cursor.getInt(cursor.getColumnIndexOrThrow("extrabearingfromtraile6"));
    } else if (cursor.getColumnIndex("mainmileagee5") >= 0 && !cursor.isNull(cursor.getColumnIndexOrThrow("mainmileagee5"))) {
      mcodeshortname = cursor.getString(cursor.getColumnIndexOrThrow("mileage_selector_shortname"));
      trackMileage = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("mainmileagee5"));
      milesFromTrail = 1e-5 * cursor.getInt(cursor.getColumnIndexOrThrow("mainmilesfromtraile5"));
      bearingFromTrail = 1e-6 * cursor.getInt(cursor.getColumnIndexOrThrow("mainbearingfromtraile6"));
    } else {
      return "Location Unknown";
    }
    return toString(mcodeshortname, trackMileage, milesFromTrail, bearingFromTrail, 0.1, 2);    
  }
  
  
  /**
   * A prefix is added only when milesFromTrail exceeds the threshold, and that distance is
   * compared in miles even in KM mode. Beyond 10 the decimals drop to 0, and beyond 2 they drop to
   * 1, and the lowered count also applies to the main figure. Example in MILES: 3.2 off at bearing
   * 45 with mileage 100.5 gives "(3.2 mi NE of) NAME mi 100.5". In KM the mileage is multiplied by
   * 1.60934. Any other unit returns an empty string.
   */
  private synchronized String toString(String mileageSystemShortName, double halfmileMileage, double milesFromTrail,
                                       double bearingFromTrail, double milesFromTrailThreshold, int decimals)
  {
    String ret = "";

    if(sDistanceUnits==DistanceUnits.MILES) {
      if (milesFromTrail> milesFromTrailThreshold) {
        if (milesFromTrail> 10) {
          decimals = 0;
        } else if (milesFromTrail> 2) {
          decimals = 1;
        }

        // prettyDistance reads the unit from preferences on its own rather than using
        // sDistanceUnits.
        ret += "(" + Strings.prettyDistance(milesFromTrail, decimals) + " " + Strings.bearingToCompassPrecise(bearingFromTrail) + " of) ";

      }
      ret += (TextUtils.isEmpty(mileageSystemShortName) ? "Unk" : mileageSystemShortName) + " mi " + Strings.roundToDigits(halfmileMileage, decimals);
    }
    else
    if(sDistanceUnits==DistanceUnits.KM) {
      if (milesFromTrail> milesFromTrailThreshold) {
        if (milesFromTrail> 10) {
          decimals = 0;
        } else if (milesFromTrail> 2) {
          decimals = 1;
        }

        ret += "(" + Strings.prettyDistance(milesFromTrail, decimals) + " " + Strings.bearingToCompassPrecise(bearingFromTrail) + " of) ";

      }
      // Example: 100 miles with 2 decimals is shown as "km 160.93".
      ret += (TextUtils.isEmpty(mileageSystemShortName) ? "Unk" : mileageSystemShortName) + " km " + Strings.roundToDigits(1.60934*halfmileMileage, decimals);
    }

    return ret;
  }
  
  /**
   * Reverses the fixed-point storage: e5 values are multiplied by 1e-5 and e6 values by 1e-6, so a
   * bearing stored as 90000000 becomes 90.0.
   */
  public final synchronized String toString(String mileageSystemShortName, int halfmileMileagee5, int milesFromTraile5,
      int bearingFromTraile6, double milesFromTrailThreshold, int decimals) {
    final double halfmileMileage = 1e-5 * halfmileMileagee5;
    final double milesFromTrail = 1e-5 * milesFromTraile5;
    final double bearingFromTrail = 1e-6 * bearingFromTraile6;
    
    return toString(mileageSystemShortName, halfmileMileage, milesFromTrail, bearingFromTrail, milesFromTrailThreshold, decimals);
  }
  
  /**
   * Uses the EXTRA preference set when its short-name key exists, and otherwise the MAIN set.
   * Missing values default to an empty name and zeros, giving zero mileage and no offset prefix.
   */
  public final synchronized String meToString() {
    int milesFromTraile5;
    int bearingFromTraile6;
    String mileageSystemShortName;
    int halfmileMileagee5;
    
    if (SP.getDef().contains("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA")) {
      mileageSystemShortName = SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_EXTRA", "");
      halfmileMileagee5 = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_EXTRA", 0);
      milesFromTraile5 = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_EXTRA", 0);
      bearingFromTraile6 = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_EXTRA", 0);
    } else {
      mileageSystemShortName = SP.getDef().getString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN", "");
      halfmileMileagee5 = SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0);
      milesFromTraile5 = SP.getDef().getInt("LAST_ME_MILES_FROM_TRAILE5_MAIN", 0);
      bearingFromTraile6 = SP.getDef().getInt("LAST_ME_BEARING_FROM_TRAILE6_MAIN", 0);
    }
    
    return toString(mileageSystemShortName, halfmileMileagee5, milesFromTraile5, bearingFromTraile6, 0.1, 2);    
  }
}
