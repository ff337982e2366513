/*
 * Enum of who may see a shared location, each holding an int code 0 to 2 that findByValue maps
 * back to the constant.
 */
package com.taldatra.app.util.Enums;

public enum SharingLocationOnOff implements EnumConverter<SharingLocationOnOff>
{
    ANYONE(0),
    FRIENDS(1),
    NOBODY(2);

    public final int mValue;
    private static ReverseEnumMap<SharingLocationOnOff> mMap =
            new ReverseEnumMap<SharingLocationOnOff>(SharingLocationOnOff.class);

    private SharingLocationOnOff(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static SharingLocationOnOff findByValue(int val)
    {
        return mMap.get(val);
    }
}
