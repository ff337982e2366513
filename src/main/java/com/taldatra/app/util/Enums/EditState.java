/*
 * Enum of the editing states, each holding an int code 0 to 2 that findByValue maps back to the
 * constant.
 */
package com.taldatra.app.util.Enums;

public enum EditState implements EnumConverter<EditState>
{
    NOT_EDITING(0),
    EDITING_OBJECT(1),
    EDITING_REPORT(2);

    public final int mValue;
    private static ReverseEnumMap<EditState> mMap =
            new ReverseEnumMap<EditState>(EditState.class);

    private EditState(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for a code outside 0 to 2.
     */
    public static EditState findByValue(final int val)
    {
        return mMap.get(val);
    }
}
