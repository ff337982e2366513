package com.taldatra.app.util.Enums;

import android.util.SparseArray;

/**
 * Maps the int values of an EnumConverter enum back to its constants.
 */
public final class ReverseEnumMap<V extends Enum<V> & EnumConverter<V>>
{
    private SparseArray<V> mMap = new SparseArray<V>();

    public ReverseEnumMap(Class<V> valueType)
    {
        // SparseArray.put replaces the entry on a repeated key, so if two constants share a code,
        // the last one declared wins.
        for (V v : valueType.getEnumConstants())
        {
            mMap.put(v.convert(), v);
        }
    }

    /**
     * Returns null when no constant has the given code.
     */
    public final V get(int value)
    {
        return mMap.get(value);
    }
}
