/*
 * Immutable description of a move between screens, built with a fluent builder. Callers start with
 * builder(), chain setters that each return the Build interface, and finish with build(). build
 * checks that a fragment was chosen unless the type is BACK. The private constructor then copies
 * every builder field into a final field. Optional fields default to absent, and the known-detail
 * data and bundle default to null.
 */
package com.taldatra.app.activity.backstack;

import android.os.Bundle;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

public final class ScreenTransition {

    /**
     * BACK is the only type that build accepts without a fragment index.
     */
    public enum Type {DIRECT,
        INDIRECT,
        CAB,
        LINK, BACK, RESTORE}

    public final Type mType;
    public final int mWhichFragment;
    public final Optional<DetailTypeEnum> mDetailType;

    public final Optional<Integer> mBottomSheetState;

    public final OptionalKnownDetailData mOptionalKnownDetailData;

    public final Optional<Long> mObject_id;
    public final Optional<Long> mObject_version;

    public final Bundle mBundle;
    public final Optional<Integer> mPhotoFragmentUnderneath;

    /**
     * Each call returns a fresh builder with all defaults, so builders are not shared between
     * transitions.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns Build, so calls can be chained in any order before build.
     */
    public interface Build {
        Build type(final Type type);
        Build whichFragment(final int whichFragment);
        Build detailType(final Optional<DetailTypeEnum> detail_type);
        Build bottomSheetState(Optional<Integer> bottomSheetState);
        Build optionalKnownDetailData(OptionalKnownDetailData optionalKnownDetailData);
        Build object_id(long object_id);
        Build object_id(Optional<Long> object_id);
        Build object_version(Optional<Long> object_version);
        Build object_version();
        Build bundle(Bundle bundle);
        Build photoFragmentUnderneath(Optional<Integer> photoFragmentUnderneath);
        ScreenTransition build();
    }

    public static final class Builder implements Build {
        public Type type;
        /**
         * -1 marks "not set"; build rejects it for every type except BACK.
         */
        int whichFragment = -1;
        public Optional<DetailTypeEnum> detail_type = Optional.absent();
        Optional<Integer> bottomSheetState = Optional.absent();
        OptionalKnownDetailData optionalKnownDetailData = null;
        Optional<Long> object_id = Optional.absent();
        Optional<Long> object_version = Optional.absent();
        Bundle bundle = null;
        Optional<Integer> photoFragmentUnderneath = Optional.absent();

        private Builder() {}

        @Override
        public final Build type(final Type type) {
            this.type = type;
            return this;
        }

        @Override
        public final Build whichFragment(final int whichFragment) {
            this.whichFragment = whichFragment;
            return this;
        }

        @Override
        public final Build detailType(final Optional<DetailTypeEnum> detail_type) {
            this.detail_type = detail_type;
            return this;
        }

        @Override
        public final Build bottomSheetState(final Optional<Integer> bottomSheetState) {
            this.bottomSheetState = bottomSheetState;
            return this;
        }

        @Override
        public final Build optionalKnownDetailData(final OptionalKnownDetailData optionalKnownDetailData) {
            this.optionalKnownDetailData = optionalKnownDetailData;
            return this;
        }

        @Override
        public final Build object_id(final Optional<Long> object_id) {
            this.object_id = object_id;
            return this;
        }

        /**
         * Wraps a plain id in Optional.of, so the result is always present.
         */
        @Override
        public final Build object_id(final long object_id) {
            this.object_id = Optional.of(object_id);
            return this;
        }

        @Override
        public final Build object_version(final Optional<Long> object_version) {
            this.object_version = object_version;
            return this;
        }

        @Override
        public final Build object_version() {
            // Sets the version to a present 0 rather than leaving it absent.
            this.object_version = Optional.of(0L);
            return this;
        }

        @Override
        public final Build bundle(final Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        @Override
        public final Build photoFragmentUnderneath(final Optional<Integer> photoFragmentUnderneath) {
            this.photoFragmentUnderneath = photoFragmentUnderneath;
            return this;
        }

        @Override
        public final ScreenTransition build() {
            // For example, BACK with whichFragment -1 passes, while DIRECT with -1 throws. A null
            // type with -1 also throws because null is not BACK. Any index of 0 or more passes for
            // every type.
            if ((this.type != Type.BACK) && (this.whichFragment < 0)) {
                throw new IllegalStateException("fragment not specified");
            }

            return new ScreenTransition(this);
        }
    }

    /**
     * Copies references as they are, so the bundle and the known-detail data are the same
     * instances the builder held.
     */
    private ScreenTransition(final Builder builder) {
        mType = builder.type;
        mWhichFragment = builder.whichFragment;
        mDetailType = builder.detail_type;
        mBottomSheetState = builder.bottomSheetState;
        mOptionalKnownDetailData = builder.optionalKnownDetailData;
        mObject_id = builder.object_id;
        mObject_version = builder.object_version;
        mBundle = builder.bundle;
        mPhotoFragmentUnderneath = builder.photoFragmentUnderneath;
    }

    @Override
    public final String toString() {
        // Includes the bundle but leaves out the detail type, bottom-sheet state and photo
        // fragment.
        return "type=" + mType + " whichFragment=" + mWhichFragment +
                " object_id=" + mObject_id + " target_version=" +
                mObject_version + " bundle=" + mBundle;
    }
}
