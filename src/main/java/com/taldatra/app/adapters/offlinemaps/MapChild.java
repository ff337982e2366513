/*
 * Holds one child row of the expandable offline-map list: a sync card, a thumbnail resource id
 * with its version, two text values and a space-used label, all filled by the constructor.
 */
package com.taldatra.app.adapters.offlinemaps;

public final class MapChild {
    ExpandableOfflineTilesAdapter.SyncCard mSyncCard;
    long mThumbResId;
    long mThumbResVersion;
    String mText1;
    String mText2;

    String mSpaceUsed;

    public MapChild(final ExpandableOfflineTilesAdapter.SyncCard mSyncCard, final long mThumbResId, final long mThumbResVersion, final String mText1, final String mText2, final String mSpaceUsed) {
        this.mSpaceUsed = mSpaceUsed;
        this.mSyncCard = mSyncCard;
        this.mThumbResId = mThumbResId;
        this.mThumbResVersion = mThumbResVersion;
        this.mText1 = mText1;
        this.mText2 = mText2;
    }
}
