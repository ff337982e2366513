package com.taldatra.app.util;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that runs on the app's own threads: on the shared thread pool, or on the
 * executor of the {@link ThreadGroup} it belongs to. Results are delivered on the main thread as
 * with any AsyncTask.
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Runs this task on the shared thread pool. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnThreadPool(final Params... params) {
        return executeOnExecutor(ThreadGroup.SHARED_POOL, params);
    }

    /** Runs this task in the given group, at the group's priority. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnThreadGroup(final ThreadGroup group, final Params... params) {
        return executeOnExecutor(group.getExecutor(), params);
    }
}
