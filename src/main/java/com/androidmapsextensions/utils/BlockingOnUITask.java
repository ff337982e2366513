/*
 * Work that BlockingOnUIRunnable invokes on the UI thread.
 */
package com.androidmapsextensions.utils;

public interface BlockingOnUITask {

	void runOnUIThread();
	
}
