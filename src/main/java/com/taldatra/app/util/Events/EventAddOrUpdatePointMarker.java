/*
 * Carries one Point in a final field, set once by the constructor.
 */
package com.taldatra.app.util.Events;

import com.taldatra.hamp.type.Point;

public class EventAddOrUpdatePointMarker {
    public final Point mPoint;

    public EventAddOrUpdatePointMarker(final Point point) {
        mPoint = point;
    }
}
