package com.taldatra.hamp.type;

/**
 * Event types travel as their numbers.
 */
public enum AnalyticsType implements org.apache.thrift.TEnum {
   ANALYTICS_SCREENVIEW(1);

   public final int value;
   public final int getValue() { return value; }

   AnalyticsType(int value) {
      this.value = value;
   }

   /**
    * Find the enum type by its integer value.
    * @return null if the value is not found.
    */
   public static AnalyticsType findByValue(int value) {
     // Any number other than 1 returns null, which readers treat as unset.
     switch (value) {
       case 1:
         return ANALYTICS_SCREENVIEW;
       default:
         return null;
     }
   }
 }
