/*
 * Holds one filter's list of integer values, keeping the caller's list.
 */
package com.taldatra.app.activity;

import java.util.List;

public final class CustomAttributeFilter
{
    public final List<Integer> mList;
    
    public CustomAttributeFilter(List<Integer> list)
    {
        mList = list;
    }
}
