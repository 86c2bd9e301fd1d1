package com.bytedance.sdk.openadsdk.core;

/** The SDK settings the caches read. */
public interface SdkSettings {
    /** Most landing records kept. */
    int getMaxCacheCount();
}
