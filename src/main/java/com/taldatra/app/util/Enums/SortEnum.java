/*
 * Enum of sort orders, each holding an int code that findByValue maps back to the constant. Codes
 * are not in declaration order.
 */
package com.taldatra.app.util.Enums;

public enum SortEnum implements EnumConverter<SortEnum>
{
    BY_TIME(0),
    BY_RECORD_NAME(1),
    /**
     * Code 7 sits out of sequence and code 4 is unassigned, so findByValue(4) returns null; look
     * up by code, never by ordinal.
     */
    BY_HIKER_NAME(7),
    BY_DISTANCE(2),
    BY_MILEAGE(3),
    BY_NEWEST_FIRST(5),
    BY_NEWEST_LAST(6);

    private final int mValue;
    private static ReverseEnumMap<SortEnum> mMap =
            new ReverseEnumMap<SortEnum>(SortEnum.class);

    private SortEnum(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for code 4 or any code outside 0 to 7.
     */
    public static SortEnum findByValue(final int value)
    {
        return mMap.get(value);
    }
}
