/*
 * Carries one Relation in the final field mTown, set once by the constructor.
 */
package com.taldatra.app.util.Events;

import com.taldatra.hamp.type.Relation;

public class EventAddOrUpdateTownMarker {
    public final Relation mTown;

    public EventAddOrUpdateTownMarker(final Relation item) {
        mTown = item;
    }
}
