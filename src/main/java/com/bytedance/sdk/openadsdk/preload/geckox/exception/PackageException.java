package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A downloaded file did not check out.
 */
public class PackageException extends RecoverableException {
    public PackageException(String message, Throwable cause) {
        super(message, cause);
    }
}
