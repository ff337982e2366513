package com.taldatra.app.services.download.error;

/**
 * DownloadManager's error listener maps this exception to the FILE_ALREADY_EXISTS_ERROR status.
 */
public final class FileAlreadyExistsException extends DownloadException {
    public FileAlreadyExistsException() {
        super();
    }
}
