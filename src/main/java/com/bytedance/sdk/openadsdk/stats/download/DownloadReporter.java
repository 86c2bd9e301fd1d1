/*
 * Keeps the latest state and percent of each ad's download in a shared concurrent map keyed by ad
 * key. A new report replaces any earlier one and is logged, and getState reads it back.
 */
package com.bytedance.sdk.openadsdk.stats.download;

import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the last download state (1 idle .. 6 installed) and percent of each ad. */
public final class DownloadReporter {
    /**
     * Each value is a two-element array: the state, then the percent.
     */
    private static final Map<String, int[]> STATES = new ConcurrentHashMap<>();

    private DownloadReporter() {
    }

    public static void report(String adKey, int state, int percent) {
        // String.valueOf turns a null key into "null", so null keys share one entry.
        // ConcurrentHashMap rejects null keys, and this avoids that.
        STATES.put(String.valueOf(adKey), new int[]{state, percent});
        Logger.debug(Logger.TAG, "download " + adKey + " state " + state + " " + percent + "%");
    }

    public static int[] getState(String adKey) {
        // Null when the ad was never reported; the caller gets the stored array itself.
        return STATES.get(String.valueOf(adKey));
    }
}
