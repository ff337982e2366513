package com.taldatra.app.services.download.error;

/**
 * Checked exception; DownloadManager records INSUFFICIENT_SPACE_ERROR for it and then calls
 * deleteTask.
 */
public final class NoMemoryException extends Exception {

    public NoMemoryException() {
    }

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }
}
