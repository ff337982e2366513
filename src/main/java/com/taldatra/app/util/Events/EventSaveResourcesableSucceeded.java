/*
 * Reports a successful save with the object's id, version and DetailTypeEnum type, plus a
 * privately held res_id_out.
 */
package com.taldatra.app.util.Events;

import com.taldatra.app.util.Enums.DetailTypeEnum;

/**
 * Fired when saving a resourcesable object succeeded
 */
public class EventSaveResourcesableSucceeded {
    public final long mObject_id;
    public final long mObject_version;
    public final DetailTypeEnum mObject_type;
    private final long mRes_id_out;

    /**
     * The arguments run id, version, type, res_id_out. The two leading longs share a type, so
     * swapping them compiles silently.
     */
    public EventSaveResourcesableSucceeded(final long object_id, final long object_version,
                                           final DetailTypeEnum object_type, final long res_id_out) {
        mObject_id = object_id;
        mObject_version = object_version;
        mObject_type = object_type;
        mRes_id_out = res_id_out;
    }
}
