/*
 * Enum of distance units, each holding an int code (miles 0, km 1) that findByValue maps back to
 * the constant.
 */
package com.taldatra.app.util.Enums;

public enum DistanceUnits implements EnumConverter<DistanceUnits>
{
    MILES(0),
    KM(1);

    public final int mValue;
    private static ReverseEnumMap<DistanceUnits> mMap =
            new ReverseEnumMap<DistanceUnits>(DistanceUnits.class);

    private DistanceUnits(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for any code other than 0 or 1.
     */
    public static DistanceUnits findByValue(final int val)
    {
        return mMap.get(val);
    }
}
