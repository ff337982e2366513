package com.taldatra.hamp.type;

/**
 * Each constant carries the integer used on the wire and in findByValue, so existing numbers must
 * not change or be reused.
 */
public enum Datatype implements org.apache.thrift.TEnum {
    USER(1),
    POINT(2),
    TRACK(3),
    RELATION(4),
    MAP(5),
    ANALYTICS(6),
    SELECTOR(7),
    CONTEST(8),
    NOTIFICATION(9);

    public final int value;

    private Datatype(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Find the enum type by its integer value.
     * @return null if the value is not found.
     */
    public static Datatype findByValue(int value) {
        // Any number outside 1 to 9 yields null, so callers decoding input must handle an unknown
        // type.
        switch (value) {
            case 1:
                return USER;
            case 2:
                return POINT;
            case 3:
                return TRACK;
            case 4:
                return RELATION;
            case 5:
                return MAP;
            case 6:
                return ANALYTICS;
            case 7:
                return SELECTOR;
            case 8:
                return CONTEST;
            case 9:
                return NOTIFICATION;
            default:
                return null;
        }
    }
}
