/*
 * Reports a down-synced object by DetailTypeEnum type and id, with its version held privately.
 */
package com.taldatra.app.util.Events;

import com.taldatra.app.util.Enums.DetailTypeEnum;

public final class EventObjectDownSynced{
    public final DetailTypeEnum mType;
    public final long mId;
    private final long mVersion;

    public EventObjectDownSynced(final DetailTypeEnum type, final long id, final long version) {
        mType = type;
        mId = id;
        mVersion = version;
    }
}
