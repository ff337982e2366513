package com.taldatra.app.util;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The groups a {@link ThreadPoolAsyncTask} runs in. A writer group runs its tasks one at a time,
 * in the order they were started, so that its writes never overlap; the other groups share one
 * thread pool. Each group runs its tasks at its own thread priority.
 */
public enum ThreadGroup {
    USERINPUT_DB_WRITER(true, Process.THREAD_PRIORITY_DEFAULT),
    ANALYTICS_WRITER(true, Process.THREAD_PRIORITY_BACKGROUND),
    TILE_DB_WRITER(true, Process.THREAD_PRIORITY_BACKGROUND),
    RECOMPUTE_CURSOR_FILTER(false, Process.THREAD_PRIORITY_DEFAULT),
    MILEAGE_CALCULATOR(false, Process.THREAD_PRIORITY_DEFAULT),
    MAP_MARKER_LOADER(false, Process.THREAD_PRIORITY_BACKGROUND),
    TRACK_LOADER(false, Process.THREAD_PRIORITY_BACKGROUND),
    PROFILE_IMAGE_LOADER(false, Process.THREAD_PRIORITY_BACKGROUND),
    PDF_RENDERER(false, Process.THREAD_PRIORITY_BACKGROUND),
    CLUSTERER(false, Process.THREAD_PRIORITY_BACKGROUND),
    DOWNLOAD_SERVICE(false, Process.THREAD_PRIORITY_BACKGROUND);

    /** The pool shared by the groups that may run in parallel. */
    static final Executor SHARED_POOL = newPool("pool", Math.max(4, Runtime.getRuntime().availableProcessors() * 2));

    private final boolean mSerial;
    private final int mPriority;
    private Executor mExecutor;

    ThreadGroup(final boolean serial, final int priority) {
        mSerial = serial;
        mPriority = priority;
    }

    /** @return the executor that runs this group's tasks at its priority */
    final synchronized Executor getExecutor() {
        if (mExecutor == null) {
            final Executor executor = mSerial ? newPool(name(), 1) : SHARED_POOL;
            mExecutor = new Executor() {
                @Override
                public void execute(final Runnable command) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(mPriority);
                            command.run();
                        }
                    });
                }
            };
        }
        return mExecutor;
    }

    private static Executor newPool(final String name, final int threads) {
        final AtomicInteger count = new AtomicInteger();
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(final Runnable r) {
                        final Thread t = new Thread(r, "ThreadGroup-" + name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
