/*
 * Enum of user and point attribute kinds, each with an int code for storage or transfer.
 * findByValue maps a code back to its constant through a shared ReverseEnumMap, and toString turns
 * each constant into a readable label.
 */
package com.taldatra.app.util.Enums;

public enum AttributeName implements EnumConverter<AttributeName> {
    /**
     * User attributes use codes 1 to 5 and point attributes 10 to 19, so codes 6 to 9 map to no
     * constant.
     */
    USER_NAME(1), USER_PROFILE_PHOTO(2),
    USER_POINT_REPORT(3), USER_TOWN_REPORT(4), USER_TRACK_REPORT(5),
    POINT_NAME(10), POINT_DESCRIPTION(11),
    POINT_COORDINATES(12), POINT_ATTRIBUTE(13),
    POINT_PHONE_NUMBER(14), POINT_WEBSITE(15),
    POINT_EMAIL(16), POINT_FACEBOOK(17),
    POINT_ADDRESS(18), POINT_HOURS(19);

    private final int mValue;
    private static ReverseEnumMap<AttributeName> mMap =
            new ReverseEnumMap<AttributeName>(AttributeName.class);

    private AttributeName(final int value) {
        mValue = value;
    }

    @Override
    public final int convert() {
        return mValue;
    }

    /**
     * Returns null for a code that no constant holds, such as 6.
     */
    public static AttributeName findByValue(final int val) {
        return mMap.get(val);
    }

    @Override
    public final String toString() {
        // The lookup yields this same constant, since every code is distinct. USER_NAME and
        // POINT_NAME both print "name", and the three USER_*_REPORT constants have no case, so
        // they fall to "unknown".
        switch (findByValue(mValue)) {
            case USER_NAME:
                return "name";

            case USER_PROFILE_PHOTO:
                return "profile photo";

            case POINT_NAME:
                return "name";

            case POINT_DESCRIPTION:
                return "description";

            case POINT_COORDINATES:
                return "coordinates";

            case POINT_ATTRIBUTE:
                return "attribute";

            case POINT_PHONE_NUMBER:
                return "phone number";

            case POINT_WEBSITE:
                return "website";

            case POINT_EMAIL:
                return "email";

            case POINT_FACEBOOK:
                return "facebook page";

            case POINT_ADDRESS:
                return "address";

            case POINT_HOURS:
                return "opening hours";

            default:
                return "unknown";
        }
    }
}
