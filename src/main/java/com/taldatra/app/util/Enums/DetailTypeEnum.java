/*
 * Enum of the three detail kinds (point, town, track), each holding an int code that findByValue
 * turns back into the constant.
 */
package com.taldatra.app.util.Enums;

public enum DetailTypeEnum implements EnumConverter<DetailTypeEnum>
{
    POINT(0),
    TOWN(1),
    TRACK(2);

    public final int mValue;
    private static ReverseEnumMap<DetailTypeEnum> mMap =
            new ReverseEnumMap<DetailTypeEnum>(DetailTypeEnum.class);

    private DetailTypeEnum(final int value)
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
    public static DetailTypeEnum findByValue(final int value)
    {
        return mMap.get(value);
    }
}
