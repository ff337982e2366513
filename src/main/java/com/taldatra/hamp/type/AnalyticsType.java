package com.taldatra.hamp.type;

public enum AnalyticsType {
   ANALYTICS_SCREENVIEW(1);

   public final int value;

   AnalyticsType(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }

   /**
    * Find the enum type by its integer value.
    * @return null if the value is not found.
    */
   public static AnalyticsType findByValue(int value) {
     switch (value) {
       case 1:
         return ANALYTICS_SCREENVIEW;
       default:
         return null;
     }
   }
 }
