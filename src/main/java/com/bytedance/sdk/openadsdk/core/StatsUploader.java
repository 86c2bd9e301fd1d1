/*
 * Posts each non-null payload's JSON to /stats through LogUploader.post on the thread pool, and
 * logs failures instead of returning them.
 */
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.LoadResult;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.stats.payload.JsonSerializable;
import com.bytedance.sdk.openadsdk.utils.Logger;

/** Sends stats payloads to the ad server's stats endpoint (setting adsdk.server), off the caller's thread. */
public class StatsUploader {
    static final String PATH = "/stats";

    public void report(JsonSerializable payload, boolean now) {
        if (payload == null) {
            return;
        }
        ThreadPool.execute(() -> {
            // String.valueOf means a null toJson result is sent as the text "null".
            LoadResult result = LogUploader.post(PATH, String.valueOf(payload.toJson()));
            if (!result.success) {
                Logger.error(Logger.TAG, "stats: " + result.errorCode + " " + result.message);
            }
        });
    }
}
