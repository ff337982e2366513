/*
 * Enum of the states of map maintenance work, each holding an int code 0 to 5 that findByValue
 * maps back to the constant.
 */
package com.taldatra.app.util.Enums;

public enum MapMaintenanceState implements EnumConverter<MapMaintenanceState>
{
    NOT_PERFORMED(0),
    IN_PROGRESS(1),
    PAUSED(2),
    ABORTED(3),
    ERROR(4),
    COMPLETED(5);

    public final int mValue;
    private static ReverseEnumMap<MapMaintenanceState> mMap =
            new ReverseEnumMap<MapMaintenanceState>(MapMaintenanceState.class);

    private MapMaintenanceState(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for any code outside 0 to 5.
     */
    public static MapMaintenanceState findByValue(final int value)
    {
        return mMap.get(value);
    }
}
