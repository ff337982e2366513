/*
 * Enum of the kinds of item a filter can target, each holding an int code 0 to 4 that findByValue
 * maps back to the constant.
 */
package com.taldatra.app.util.Enums;

public enum FilterableOfferTypeEnum implements EnumConverter<FilterableOfferTypeEnum>
{
    TOWNS(0),
    POINTS(1),
    USERS(2),
    TRACKS(3),
    AREAS(4);

    public final int mValue;
    private static ReverseEnumMap<FilterableOfferTypeEnum> mMap =
            new ReverseEnumMap<FilterableOfferTypeEnum>(FilterableOfferTypeEnum.class);

    private FilterableOfferTypeEnum(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static FilterableOfferTypeEnum findByValue(final int value)
    {
        return mMap.get(value);
    }
}
