// Stand-in for firebase-jobdispatcher's JobParameters (not served here): the job being run, as
// android.app.job.JobScheduler hands it over.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
