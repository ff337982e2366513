/*
 * Enum of user and content event types, each holding an int code. findByValue maps a stored code
 * back to its constant through a ReverseEnumMap built once from all constants.
 */
package com.taldatra.app.util.Enums;

public enum EventType implements EnumConverter<EventType>
{
    /**
     * User events take codes 1 to 7 and point, town and track events take 10 to 21, so 8 and 9 are
     * unassigned.
     */
    USERNEW(1),
    USERUPDATE(2),
    USERCRUMB(3),
    USERPOINTCONFIRM(4),
    USERTOWNCONFIRM(5),
    USERTRACKCONFIRM(6),
    USERSTAR(7),
    POINTNEW(10),
    POINTUPDATE(11),
    POINTPHOTO(12),
    POINTREPORT(13),
    TOWNNEW(14),
    TOWNUPDATE(15),
    TOWNPHOTO(16),
    TOWNREPORT(17),
    TRACKNEW(18),
    TRACKUPDATE(19),
    TRACKPHOTO(20),
    TRACKREPORT(21);

    public final int mValue;
    private static ReverseEnumMap<EventType> mMap =
            new ReverseEnumMap<EventType>(EventType.class);

    private EventType(final int value)
    {
        mValue = value;
    }

    @Override
    public final int convert()
    {
        return mValue;
    }

    /**
     * Returns null for an unassigned code such as 8 or 22.
     */
    public static EventType findByValue(int val)
    {
        return mMap.get(val);
    }
}
