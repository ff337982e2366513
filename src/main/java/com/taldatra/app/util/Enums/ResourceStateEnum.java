/*
 * Enum of how much of a resource is held (unknown, preview or full), each with an int code 0 to 2.
 */
package com.taldatra.app.util.Enums;

public enum ResourceStateEnum implements EnumConverter<ResourceStateEnum>
{
    UNKNOWN(0),
    PREVIEW(1),
    FULL(2);

    /**
     * Code set by the constructor; convert() returns it as is.
     */
    private final int mValue;

    private static ReverseEnumMap<ResourceStateEnum> mMap =
            new ReverseEnumMap<ResourceStateEnum>(ResourceStateEnum.class);

    private ResourceStateEnum(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }
}
