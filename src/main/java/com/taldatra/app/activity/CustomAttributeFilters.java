/*
 * Keeps an ordered list of filters, each paired with an on/off flag, with index-based access that
 * works directly on the caller's list. getActiveSet merges the values of all enabled filters.
 */
package com.taldatra.app.activity;

import android.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CustomAttributeFilters
{
    public final List<Pair<CustomAttributeFilter, Boolean>> mPairList;

    public CustomAttributeFilters(List<Pair<CustomAttributeFilter, Boolean>> pairList)
    {
        mPairList = pairList;
    }

    public final int size()
    {
        return mPairList.size();
    }

    public final void set(int location, Pair<CustomAttributeFilter, Boolean> pair)
    {
        mPairList.set(location, pair);
    }

    public final Pair<CustomAttributeFilter, Boolean> get(int i)
    {
        return mPairList.get(i);
    }

    public final void remove(int i)
    {
        mPairList.remove(i);
    }
    
    /**
     * Builds the union of the lists of the enabled pairs, with duplicates collapsed: [1,2] on,
     * [2,3] on and [4] off give {1,2,3}; an empty list gives an empty set.
     */
    public final Set<Integer> getActiveSet()
    {
        Set<Integer> ret = new HashSet<>();
    
        for (Pair<CustomAttributeFilter, Boolean> p : this.mPairList)
        {
            // Unboxes the Boolean flag, so a null flag throws NullPointerException.
            if (p.second == true)
            {
                ret.addAll(p.first.mList);
            }
        }
        
        return ret;
    }
}
