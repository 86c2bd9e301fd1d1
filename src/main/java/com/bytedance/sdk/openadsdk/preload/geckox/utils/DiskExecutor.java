/*
 * Provides a shared single-thread executor named gecko-disk. Its one daemon thread runs submitted
 * tasks in order and does not keep the process alive.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for file removal.
 */
public class DiskExecutor {
    private static final ExecutorService INSTANCE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gecko-disk");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
