// Stand-in for firebase-jobdispatcher's JobService (not served here): an android.app.job.JobService
// that hands the platform's start and stop calls on to the firebase-style methods.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
