/*
 * Outcome of one upload call; AdLoadThread reads success, a 509 errorCode and retryable to choose
 * its next step.
 */
package com.bytedance.sdk.openadsdk.cache;

public class LoadResult {
    public final boolean success;
    public final int errorCode;
    public final String message;
    public final boolean retryable;

    public LoadResult(boolean success, int errorCode, String message, boolean retryable) {
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
        this.retryable = retryable;
    }
}
