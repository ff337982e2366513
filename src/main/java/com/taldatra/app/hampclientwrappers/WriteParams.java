/*
 * Bundles the options that the wrappers' write methods receive: a write type plus three flags, all
 * fixed once built. Instances come only from the Builder. The Builder offers both no-argument
 * switches and set methods for the same fields, and the static block builds three shared presets
 * from it.
 */
package com.taldatra.app.hampclientwrappers;

public final class WriteParams {

    public static final WriteParams USER_META_ONLY;
    public static final WriteParams SYNC_META_ONLY;
    public static final WriteParams SYNC_UPLOAD;

    final WriteType mWriteType;
    final boolean mForceWriteResources;
    final boolean mIsResultOfUpload;

    final boolean mWriteResourceWithNewTagsOnly;

    private WriteParams(Builder builder) {
        mWriteType = builder.writeType;
        mForceWriteResources = builder.forceWriteResources;
        mIsResultOfUpload = builder.isResultOfUpload;
        mWriteResourceWithNewTagsOnly = builder.writeResourceWithNewTagsOnly;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public WriteType writeType;
        public boolean forceWriteResources;
        public boolean isResultOfUpload;
        /**
         * Starts as false, and none of the three presets changes it.
         */
        public boolean writeResourceWithNewTagsOnly = false;

        private Builder() {}

        public final Builder writeType(WriteType writeType) {
            this.writeType = writeType;
            return this;
        }

        public final Builder forceWriteResources() {
            forceWriteResources = true;
            return this;
        }

        public final Builder isResultOfUpload() {
            isResultOfUpload = true;
            return this;
        }

        public final Builder setWriteType(WriteType writeType) { this.writeType = writeType; return this; }
        public final Builder setForceWriteResources(boolean force) { forceWriteResources = force; return this; }
        public final Builder setIsResultOfUpload(boolean isResult) { isResultOfUpload = isResult; return this; }
        public final Builder setWriteResourceWithNewTagsOnly(boolean newTagsOnly) { writeResourceWithNewTagsOnly = newTagsOnly; return this; }

        public final WriteParams build() {
            return new WriteParams(this);
        }

    }

    static {
        // All three presets force resource writes; USER_META_ONLY uses the USER type,
        // SYNC_META_ONLY uses the sync-adapter type, and SYNC_UPLOAD also adds the upload-result
        // flag.
        USER_META_ONLY = builder().writeType(WriteType.USER).forceWriteResources().build();
        SYNC_META_ONLY = builder().writeType(WriteType.SYNC_ADAPTER).forceWriteResources().build();
        SYNC_UPLOAD =
                builder().writeType(WriteType.SYNC_ADAPTER).forceWriteResources().isResultOfUpload()
                        .build();
    }
}
