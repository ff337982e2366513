/*
 * Runs the download work of one DownloadTask on a fixed pool of 20 threads and turns each finished
 * job into progress counts or error handling. Jobs submitted as callables are wrapped in
 * CallableFuture, so afterExecute can read the result and still reach the callable. A Boolean
 * result bumps the task's counters and publishes progress. Wifi sign-in and space errors post an
 * alert, store the error and interrupt the task. Timeouts and corrupt data send a 512 tile back to
 * the task's queue for retry.
 */
package com.taldatra.app.services.download.services;

import com.taldatra.app.services.download.error.CorruptedDataException;
import com.taldatra.app.services.download.error.LogInToWifiException;
import com.taldatra.app.services.download.error.NetworkTimeoutException;
import com.taldatra.app.services.download.error.NoMemoryException;
import com.taldatra.app.util.Events.EventCrouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

final class HookThreadPoolExecutor extends ThreadPoolExecutor
{
    private final DownloadTask mDownloadTask;
    public HookThreadPoolExecutor(DownloadTask downloadTask)
    {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays at 20
        // threads and extra jobs wait in the queue.
        super(20, 20, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        mDownloadTask = downloadTask;
    }

    /** The future of a submitted callable, which keeps the callable so that a failed tile can be queued again */
    private static final class CallableFuture<T> extends FutureTask<T>
    {
        final Callable<T> mCallable;

        CallableFuture(Callable<T> callable)
        {
            super(callable);
            mCallable = callable;
        }
    }

    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable)
    {
        // Without this wrapper, submit would build a plain FutureTask and the tile retry below
        // could never find its callable.
        return new CallableFuture<T>(callable);
    }

    protected final void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        // A submitted callable's exception is caught inside its future, so t stays null and the
        // outcome has to be read from the future.
        if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone())
        {
            try
            {
                // The future is already done, so get returns at once.
                Object res = ((Future<?>) r).get();
                if (res instanceof Boolean)
                {
                    mDownloadTask.mProcessedCount.incrementAndGet();
                    mDownloadTask.publish(false);
                }
                // Only true counts as downloaded: results true, false, true give 3 processed and 2
                // downloaded.
                if (res instanceof Boolean && ((Boolean)res == true))
                {
                    mDownloadTask.mDownloadedCount.incrementAndGet();
                }
            }
            catch (CancellationException ce)
            {
                t = ce;
            }
            catch (ExecutionException ee)
            {
                // Unwrapping the cause lets the checks below see the callable's own exception
                // type.
                t = ee.getCause();
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
            }
        }

        if (t != null)
        {   // Known exceptions
            if (t instanceof LogInToWifiException)
            {
                EventBus.getDefault().post(new EventCrouton("Sign in to Wifi?", Style.ALERT));
                // The error is stored before the interrupt, so the task has its cause when it
                // stops.
                mDownloadTask.mError = t;
                mDownloadTask.interrupt();
            }
            else if (t instanceof NoMemoryException)
            {
                EventBus.getDefault().post(new EventCrouton("Insufficient space", Style.ALERT));
                mDownloadTask.mError = t;
                mDownloadTask.interrupt();
            }
            else if ((t instanceof NetworkTimeoutException) || (t instanceof CorruptedDataException))
            {
                // We can retry, let's put the task in queue again.
                if (r instanceof CallableFuture && ((CallableFuture<?>) r).mCallable instanceof DownloadTask.Process512TileCallable)
                {
                    DownloadTask.Process512TileCallable p = (DownloadTask.Process512TileCallable) ((CallableFuture<?>) r).mCallable;
                    mDownloadTask.queue.add(this.mDownloadTask.new TileZYX(p.z, p.c, p.r));
                }
            }
        }
    }
}
