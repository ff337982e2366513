package com.taldatra.app.asynctasks;

public interface SaveTargetTask {
	public boolean isRunning();

	public long getTargetId();
}
