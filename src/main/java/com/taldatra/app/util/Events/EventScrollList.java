/*
 * Tells a fragment, identified by an int, to scroll to an element given by id, an optional version
 * and a ScrollType. The nested enum gives each scroll kind a fixed int through convert().
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.EnumConverter;
import com.taldatra.app.util.Enums.ReverseEnumMap;

/**
 * Fire this event to signal the specified fragment to scroll to this element.
 */
public final class EventScrollList {
    public final int mFragment;
    public final long mId;
    public final Optional<Long> mVersion;
    public final ScrollType mScrollType;

    public EventScrollList(final int fragment, final long id, final Optional<Long> version,
                           final ScrollType scrollType) {
        mFragment = fragment;
        mId = id;
        mVersion = version;
        mScrollType = scrollType;
    }

    /**
     * Each constant stores an explicit int, so reordering the constants does not change what
     * convert() returns.
     */
    public enum ScrollType implements EnumConverter<ScrollType> {
        SCROLL_TO_ME(0),
        SCROLL_TO_POINT(1),
        SCROLL_TO_UNKNOWN(2);

        /**
         * mMap is declared after the constants, so its initializer runs only once all three
         * ScrollType values exist.
         */
        private static ReverseEnumMap<ScrollType> mMap = new ReverseEnumMap<ScrollType>(ScrollType.class);
        private final int mValue;

        private ScrollType(int value) {
            mValue = value;
        }

        /**
         * Returns the stored value, for example SCROLL_TO_POINT.convert() returns 1.
         */
        @Override
        public final int convert() {
            return mValue;
        }
    }
}
