package com.bytedance.sdk.openadsdk.proxy;

import android.content.Context;

import com.bytedance.sdk.openadsdk.videocache.cache.CellMonitor;

/** Settings of the video cache's proxy: debug logging and how many rounds a host list is tried. */
public class SdkConfig {
    public static volatile boolean debug;
    public static volatile Integer maxRounds;
    public static volatile boolean foregroundEnabled;
    public static volatile boolean preloadEnabled;
    public static volatile int mode;
    private static volatile CellMonitor diskCache;
    // the SDK sets up only a disk cache: there is no memory cache of videos
    private static volatile CellMonitor memoryCache;
    private static volatile Context context;

    public static void init(CellMonitor cache, Context appContext) {
        diskCache = cache;
        context = appContext;
    }

    public static void setForegroundEnabled(boolean enabled) {
        foregroundEnabled = enabled;
    }

    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static CellMonitor getDiskCache() {
        return diskCache;
    }

    public static CellMonitor getMemoryCache() {
        return memoryCache;
    }

    public static Context getContext() {
        return context;
    }
}
