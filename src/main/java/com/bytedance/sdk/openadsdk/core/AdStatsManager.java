/*
 * Keeps one event counter table per id, created on the first request for that id and kept for the
 * rest of the process.
 */
package com.bytedance.sdk.openadsdk.core;

import java.util.HashMap;
import java.util.Map;

/** Per-id counts of the ad events recorded (the event reporter records each reported show). */
public final class AdStatsManager {
    private static final Map<String, AdStatsManager> MANAGERS = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    private AdStatsManager() {
    }

    /**
     * Locks on the class, so two threads asking for a new id at once get the same manager.
     */
    public static synchronized AdStatsManager get(String id) {
        AdStatsManager manager = MANAGERS.get(id);
        if (manager == null) {
            manager = new AdStatsManager();
            MANAGERS.put(id, manager);
        }
        return manager;
    }

    public synchronized void record(String event) {
        Integer count = counts.get(event);
        // The first record of an event stores 1, so two records of "show" leave 2.
        counts.put(event, count == null ? 1 : count + 1);
    }
}
