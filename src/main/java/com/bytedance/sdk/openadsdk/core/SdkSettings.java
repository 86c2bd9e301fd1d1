package com.bytedance.sdk.openadsdk.core;

/** The SDK settings the caches read. */
public interface SdkSettings {
    /** Most landing records kept. */
    int getMaxCacheCount();

    /** 1: the byte cache keeps its folders in the app's cache dir. */
    int getCacheDirMode();
}
