package com.taldatra.app.services.download.error;

/**
 * Checked exception that has only a no-argument constructor and no other state.
 */
public final class NetworkTimeoutException extends Exception {
	public NetworkTimeoutException() {}
}
