// Stand-in for firebase-jobdispatcher's Job (not served here): which JobService to run, under
// which tag, and on which constraints.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int[] constraints;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        constraints = builder.constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int[] constraints = new int[0];

        Builder() {}

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * Checks nothing, where the library's build validates the job and throws when it is
         * invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
