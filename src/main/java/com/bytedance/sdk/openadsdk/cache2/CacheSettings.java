package com.bytedance.sdk.openadsdk.cache2;

/** Where ResourceCache.put keeps bytes: the secondary (trimmed at 20 MB) folder when set, else the default one. */
public final class CacheSettings {
    public static volatile boolean useSecondaryDir;

    private CacheSettings() {
    }
}
