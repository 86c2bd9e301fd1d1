package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A downloaded file did not check out.
 */
public class PatchException extends RecoverableException {
    public PatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
