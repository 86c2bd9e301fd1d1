// Stand-in for the ad SDK's download library (not served): why a download failed.
package com.ss.android.socialbase.downloader.exception;

public class DownloadError extends Exception {
    public DownloadError(String message, Throwable cause) {
        super(message, cause);
    }
}
