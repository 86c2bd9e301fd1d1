package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A failure after which the loader tries the package's next URL.
 */
public class RecoverableException extends RuntimeException {
    public RecoverableException(String message, Throwable cause) {
        super(message, cause);
    }
}
