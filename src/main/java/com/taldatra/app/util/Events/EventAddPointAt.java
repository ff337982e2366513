/*
 * Carries two int values, late6 and lone6, with a DetailTypeEnum, all in final fields. The
 * constructor takes them in that order, so swapping the two ints would not be caught by the
 * compiler.
 */
package com.taldatra.app.util.Events;

import com.taldatra.app.util.Enums.DetailTypeEnum;

public final class EventAddPointAt {
    public final int mLate6;
    public final int mLone6;
    public final DetailTypeEnum mDetailTypeEnum;

    public EventAddPointAt(final int late6, final int lone6, final DetailTypeEnum detailTypeEnum) {
        mLate6 = late6;
        mLone6 = lone6;
        mDetailTypeEnum = detailTypeEnum;
    }
}
