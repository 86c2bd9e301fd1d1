package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A downloaded file did not check out.
 */
public class VerifyException extends RecoverableException {
    public VerifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
