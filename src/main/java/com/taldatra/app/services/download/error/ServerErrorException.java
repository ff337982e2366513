package com.taldatra.app.services.download.error;

/**
 * DownloadException subclass; DownloadManager records INTERNAL_SERVER_ERROR for it and then calls
 * deleteTask.
 */
public final class ServerErrorException extends DownloadException {
    public ServerErrorException() {
        super();
    }
}
