/*
 * Callbacks a DownloadTask uses to report throttled progress, successful completion, or failure
 * with its error.
 */
package com.taldatra.app.services.download.services;

interface DownloadTaskListener
{
    public void updateProgress(DownloadTask downloadTask);
    public void finishDownload(DownloadTask downloadTask);
    public void errorDownload(DownloadTask downloadTask, Throwable error);
}
