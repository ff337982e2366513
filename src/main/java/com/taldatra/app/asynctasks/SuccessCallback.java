package com.taldatra.app.asynctasks;

/**
 * Single-method callback that carries no result, so callers must read any outcome elsewhere.
 */
public interface SuccessCallback
{
	/**
	 * Called when the asynctask has completed successfully
	 */
	public void onSuccess();
}
