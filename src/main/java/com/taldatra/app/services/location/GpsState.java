package com.taldatra.app.services.location;

import com.taldatra.app.util.Enums.EnumConverter;
import com.taldatra.app.util.Enums.ReverseEnumMap;

/**
 * convert() returns these numbers rather than the ordinal, so they stay fixed if states are
 * reordered.
 */
public enum GpsState implements EnumConverter<GpsState>{ //this mode generally denotes if we're actively trying to use GPS.
  OFF(0),
  SEARCHING(1),
  FOUND(2),
  SIMULATED(3),
  ;

  private static ReverseEnumMap<GpsState> mMap = new ReverseEnumMap<>(GpsState.class);
  private final int mValue;
  GpsState(int value) {
    mValue = value;
  }

  public final int convert() { return mValue; }
}
