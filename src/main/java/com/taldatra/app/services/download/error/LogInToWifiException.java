package com.taldatra.app.services.download.error;

/**
 * Checked exception; DownloadManager maps it to NEED_LOGIN_TO_WIFI and stops its manager.
 */
public final class LogInToWifiException extends Exception {
	public LogInToWifiException() {}

	public LogInToWifiException(String message) {
		super(message);
	}
}
