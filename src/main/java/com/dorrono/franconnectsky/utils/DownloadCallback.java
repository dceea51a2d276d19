/*
 * Single callback that a bundle download reports to once it ends, whatever the outcome.
 */
package com.dorrono.franconnectsky.utils;

/**
 * On success path is the downloaded file; on failure it is the message to show.
 */
public interface DownloadCallback {
    void onDownloadZipCompleted(boolean isCompleted, String path);
}
