package com.taldatra.app.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A loader whose loads run in the background on the shared AsyncTask thread pool, so that several
 * loaders of a screen load side by side.
 */
public abstract class ThreadPoolAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    public ThreadPoolAsyncTaskLoader(final Context context) {
        super(context);
    }
}
