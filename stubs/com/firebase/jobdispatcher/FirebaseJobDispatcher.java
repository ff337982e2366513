// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (not served here): schedules and
// cancels jobs with android.app.job.JobScheduler, each job's id being its tag's hash.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.content.ComponentName;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Returns nothing, where the library's schedule returns a result code.
     */
    public void schedule(Job job) {
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(),
                new ComponentName(driver.context, job.service));
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        if (job.recurring) {
            info.setPeriodic(JobInfo.getMinPeriodMillis());
        }
        driver.scheduler().schedule(info.build());
    }

    public void cancel(String tag) {
        driver.scheduler().cancel(tag.hashCode());
    }
}
