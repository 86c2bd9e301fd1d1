/*
 * An unchecked download failure, typed as a RetryableException so handlers of that type also catch
 * it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A download failed.
 */
public class DownloadException extends RetryableException {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
