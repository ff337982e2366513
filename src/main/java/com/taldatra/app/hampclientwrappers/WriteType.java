/*
 * Lists the write modes carried in WriteParams, each tied to a fixed integer that convert()
 * returns; for example, USER gives 1.
 */
package com.taldatra.app.hampclientwrappers;

import com.taldatra.app.util.Enums.EnumConverter;
import com.taldatra.app.util.Enums.ReverseEnumMap;

public enum WriteType implements EnumConverter<WriteType> {
    SYNC_ADAPTER(0), USER(1), FORCE_EXACT(2);

    private static final ReverseEnumMap<WriteType> mMap = new ReverseEnumMap<>(WriteType.class);

    private WriteType(int value) {
        mValue = value;
    }

    private final int mValue;

    @Override
    public final int convert() {
        return mValue;
    }
}
