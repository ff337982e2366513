/*
 * Common view of town and track save tasks: status, target id, thread-group launch.
 */
package com.taldatra.app.asynctasks;

public interface SaveTargetTask {
	public boolean isRunning();

	public long getTargetId();

	public android.os.AsyncTask executeOnThreadGroup(com.taldatra.app.util.ThreadGroup group, Object... params);
}
