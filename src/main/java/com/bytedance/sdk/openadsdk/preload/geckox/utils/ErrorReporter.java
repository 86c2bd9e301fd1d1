package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

/**
 * Logs a failure of background work.
 */
public class ErrorReporter {
    public static void report(Throwable e) {
        GeckoLogger.error("gecko", "background task failed", e);
    }
}
