/*
 * Carries a clicked result's id and Datatype. mFragmentNumber is fixed at 0 rather than passed in.
 */
package com.taldatra.app.util.Events;

import com.taldatra.hamp.type.Datatype;

public class EventSearchResultClicked {
    public final int mFragmentNumber;
    public final long mId;
    public final Datatype mType;

    public EventSearchResultClicked(long id, Datatype type) {
        mFragmentNumber = 0;
        mId = id;
        mType = type;
    }
}
