// Stand-in for firebase-jobdispatcher's GooglePlayDriver (not served here): instead of Google Play
// it hands jobs on to Android's own android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;
import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
