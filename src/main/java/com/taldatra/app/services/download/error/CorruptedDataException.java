/*
 * Checked exception that can be built with or without a detail message.
 */
package com.taldatra.app.services.download.error;

public final class CorruptedDataException extends Exception {
	public CorruptedDataException() {}

	public CorruptedDataException(String message) {
		super(message);
	}
}
