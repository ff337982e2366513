package com.taldatra.app.services.download.error;

/**
 * Checked exception with no message, used as the base of FileAlreadyExistsException and
 * ServerErrorException.
 */
public class DownloadException extends Exception {
	public DownloadException() {

	}
}
