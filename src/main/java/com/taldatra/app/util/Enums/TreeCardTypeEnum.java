/*
 * Enum of tree card kinds, each holding an int code 0 to 4 that convert() returns.
 */
package com.taldatra.app.util.Enums;

public enum TreeCardTypeEnum implements EnumConverter<TreeCardTypeEnum>
{
    TRACKS(0),
    TOWNS(1),
    SEGMENTS(2),
    POINTS(3),
    USERS(4);

    private final int mValue;
    private static ReverseEnumMap<TreeCardTypeEnum> mMap =
            new ReverseEnumMap<TreeCardTypeEnum>(TreeCardTypeEnum.class);

    private TreeCardTypeEnum(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }
}
