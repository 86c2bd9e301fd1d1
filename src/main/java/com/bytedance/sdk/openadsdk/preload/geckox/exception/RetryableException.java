package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A failure after which the loader tries the package's next URL.
 */
public class RetryableException extends RuntimeException {
    public RetryableException(String message, Throwable cause) {
        super(message, cause);
    }
}
