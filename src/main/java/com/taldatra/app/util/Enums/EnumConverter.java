/*
 * Enums implementing this expose a stable int code through convert().
 */
package com.taldatra.app.util.Enums;

public interface EnumConverter<T extends Enum<T> & EnumConverter<T>>
{
    int convert();
}
