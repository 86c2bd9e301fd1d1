/*
 * Keeps one batch of per-channel PackageStatus records for each key in a static map shared by the
 * whole process. Every step of a run that asks with the same key writes into the same records.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The package records of one run (one step key), one per channel, made on first use.
 */
public class StatisticBatch {
    private static final Map<String, StatisticBatch> BATCHES = new HashMap<>();
    /**
     * Kept in insertion order, so getPackageStatuses lists channels in the order they were first
     * asked for.
     */
    private final Map<String, PackageStatus> statuses = new LinkedHashMap<>();

    public static StatisticBatch of(String key) {
        synchronized (BATCHES) {
            StatisticBatch batch = BATCHES.get(key);
            if (batch == null) {
                batch = new StatisticBatch();
                BATCHES.put(key, batch);
            }
            return batch;
        }
    }

    /**
     * Creates the record on the first request for a channel, with its channel set. Later calls for
     * that channel return the same object.
     */
    public synchronized PackageStatus getPackageStatus(String channel) {
        PackageStatus status = statuses.get(channel);
        if (status == null) {
            status = new PackageStatus();
            status.channel = channel;
            statuses.put(channel, status);
        }
        return status;
    }

    public synchronized List<PackageStatus> getPackageStatuses() {
        return new ArrayList<>(statuses.values());
    }
}
