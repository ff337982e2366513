package com.taldatra.hamp.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants of the HAMP IDL: the location-sharing frequencies a user may choose, by name,
 * and the same frequencies in milliseconds (at the same positions).
 */
public class ConstantsConstants {

  public static final List<String> ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES = new ArrayList<String>();
  static {
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.add("One Minute");
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.add("Five Minutes");
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.add("Ten Minutes");
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.add("Thirty Minutes");
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES.add("One Hour");
  }

  public static final List<Long> ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC = new ArrayList<Long>();
  static {
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.add(60000L);
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.add(300000L);
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.add(600000L);
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.add(1800000L);
    ALLOWED_LOCATION_SHARING_FREQUENCY_VALUES_MSEC.add(3600000L);
  }

}
