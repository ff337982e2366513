/*
 * Tells reads whether the sync adapter or a user action drives them; each constant keeps an int
 * code, which convert returns.
 */
package com.taldatra.app.hampclientwrappers;

import com.taldatra.app.util.Enums.EnumConverter;
import com.taldatra.app.util.Enums.ReverseEnumMap;

public enum ReadType implements EnumConverter<ReadType>
{
    SYNC_ADAPTER( 0 ),
    USER( 1 );

    @Override
    public final int convert()
    {
        return mValue;
    }

    private final int mValue;
    private static final ReverseEnumMap<ReadType> mMap = new ReverseEnumMap<ReadType>(ReadType.class);

     ReadType( int value )
    {
        mValue = value;
    }
}
