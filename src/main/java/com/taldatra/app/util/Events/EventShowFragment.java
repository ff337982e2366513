package com.taldatra.app.util.Events;

import android.os.Bundle;

import com.google.common.base.Optional;

/**
 * Fire this event to show a fragment.
 */
public final class EventShowFragment {
    public static final class Type {
        public static final int REGULAR = 1;
        public static final int CAB = 2;
        public static final int RESTORE = 3;
    }

    public final Optional<Long> mObject_id;
    public final Optional<Long> mObject_version;
    /**
     * Should be REGULAR, CAB or RESTORE, but the constructor accepts any int.
     */
    public final int mType;
    public final int mWhich;
    public final Bundle mBundle;
    public final Optional<Integer> mPhotoFragmentUnderneath;

    /**
     *
     * @param type REGULAR, CAB or RESTORE
     * @param which The fragment to show
     * @param object_id The id of the object to view
     * @param object_version The version of the object to view
     * @param photoFragmentUnderneath The photo fragment underneath, if any
     */
    public EventShowFragment(final int type, final int which,
                             final Optional<Long> object_id, final Optional<Long> object_version,
                             final Optional<Integer> photoFragmentUnderneath) {
        mType = type;
        mWhich = which;
        // Id and version are independent Optionals; nothing ties one's presence to the other.
        mObject_id = object_id;
        mObject_version = object_version;
        // Always null, since no constructor takes a bundle; receivers must handle null.
        mBundle = null;
        mPhotoFragmentUnderneath = photoFragmentUnderneath;
    }
}
