/*
 * Enum of line styles (solid, dashed, dotted), each holding an int code 0 to 2 that findByValue
 * maps back to the constant.
 */
package com.taldatra.app.util.Enums;

public enum LineType implements EnumConverter<LineType>
{
    SOLID(0),
    DASHED(1),
    DOTTED(2);

    private final int mValue;
    private static ReverseEnumMap<LineType> mMap =
            new ReverseEnumMap<LineType>(LineType.class);

    private LineType(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for any code outside 0 to 2.
     */
    public static LineType findByValue(final int val)
    {
        return mMap.get(val);
    }
}
