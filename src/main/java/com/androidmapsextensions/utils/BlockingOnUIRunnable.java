/*
 * Runs a task on the UI thread and blocks the calling thread until it finishes. From the main
 * thread it runs directly; otherwise the runnable is posted and the caller waits on the runnable's
 * monitor until the runnable notifies it.
 */
package com.androidmapsextensions.utils;

import android.app.Activity;
import android.os.Looper;

public final class BlockingOnUIRunnable {
    private final Runnable uiRunnable;

    private Activity activity;
    BlockingOnUITask mBlockingOnUITask;


    public BlockingOnUIRunnable(final Activity activity, BlockingOnUITask blockingOnUITask) {
        this.activity = activity;
        this.mBlockingOnUITask = blockingOnUITask;
        this.uiRunnable = new Runnable() {
            @Override
            public final void run() {
            	if (mBlockingOnUITask != null) {
            		mBlockingOnUITask.runOnUIThread();
                }
                // Here this is the Runnable itself, the same object the caller waits on.
                synchronized (this) {
                    notify();
                }
            }
        };
    }

    public final void startOnUiAndWait() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.uiRunnable.run();
        } else {
            // Holding the lock from posting until wait releases it means the notify cannot happen
            // before the wait starts. An interrupt ends waiting early and is swallowed.
            synchronized (this.uiRunnable) {
                this.activity.runOnUiThread(this.uiRunnable);
                try {
                    this.uiRunnable.wait();
                } catch (InterruptedException ignored) {}
            }
        }
    }
}
