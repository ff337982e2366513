/*
 * Carries the data needed to reload a detail view: a DetailTypeEnum kind, an int type, display
 * text, optional late6 and lone6 values, miles text, attribute flags, the object id and optional
 * version information. The full constructor fills every field. The shorter one carries only the
 * name and identity, so readers must handle a null description, miles and attribute set, and
 * absent late6 and lone6.
 */
package com.taldatra.app.util.Events;

import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.util.SortedSet;

public final class EventDetailReload {
    public final DetailTypeEnum mWhich;
    public final int mType;
    public final CharSequence mName;
    public final CharSequence mDescription;
    public final Optional<Integer> mLate6;
    public final Optional<Integer> mLone6;
    public final CharSequence mMiles;
    private final String mVs;
    private final String mKs;
    public final SortedSet<Pair<Attribute, Boolean>> mAttributeSet;

    public final long mId;
    public final Optional<Long> mVersion;
    public final Optional<Boolean> mIsLastVersion;

    /**
     * Whether the active photo is reset; always true for the full constructor
     */
    public final boolean mResetActivePhoto;
    /**
     * Whether the detail fragment is shown; always true for the full constructor
     */
    @SuppressWarnings("unused")
    private final boolean mShowDetailFrag;

    /**
     * The constructor takes ks before vs, which is the reverse of the field declarations, so
     * callers must keep this order because swapped Strings compile silently. late6 and lone6 may
     * still be absent here, so consumers should check isPresent() before get().
     */
    public EventDetailReload(final DetailTypeEnum which, final int type, final CharSequence name,
                             final CharSequence description, final Optional<Integer> late6, final Optional<Integer> lone6,
                             final CharSequence miles, final String ks, final String vs,
                             final SortedSet<Pair<Attribute, Boolean>> attributeSet, final long id,
                             final Optional<Long> version, final Optional<Boolean> isLastVersion) {
        mWhich = which;
        mType = type;
        mName = name;
        mDescription = description;
        mLate6 = late6;
        mLone6 = lone6;
        mMiles = miles;
        mVs = vs;
        mKs = ks;
        mAttributeSet = attributeSet;
        mId = id;
        mVersion = version;
        mIsLastVersion = isLastVersion;
        mResetActivePhoto = true;
        mShowDetailFrag = true;
    }

    /**
     * Convenience constructor that only carries the name; description, position, miles and attributes are left unset
     */
    public EventDetailReload(final DetailTypeEnum which, final int type, final CharSequence name,
                             final String ks, final String vs, final long id,
                             final Optional<Long> version, final Optional<Boolean> isLastVersion,
                             final boolean resetActivePhoto, final boolean showDetailFrag) {
        mWhich = which;
        mType = type;
        mName = name;
        // mAttributeSet is set to null here, not to an empty set, so iterating it without a null
        // check throws NullPointerException.
        mDescription = null;
        mLate6 = Optional.absent();
        mLone6 = Optional.absent();
        mMiles = null;
        mVs = vs;
        mKs = ks;
        mAttributeSet = null;
        mId = id;
        mVersion = version;
        mIsLastVersion = isLastVersion;
        mResetActivePhoto = resetActivePhoto;
        mShowDetailFrag = showDetailFrag;
    }

    /**
     * Plain int constants, REGULAR = 1 and LINK = 2. mType is an unchecked int, so nothing ties it
     * to these values.
     */
    public static final class Type {
        public static final int REGULAR = 1;
        public static final int LINK = 2;
    }
}
