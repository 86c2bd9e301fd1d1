package com.bytedance.sdk.openadsdk.core;

/** The SDK settings the caches read. */
public interface SdkSettings {
    /** Most landing records kept. */
    int getMaxCacheCount();

    /** Network rule of a slot type for web downloads (0 any, 1 wifi, 2 4G or wifi, 3 none). */
    int getNetworkMode(int slotType);

    /** Template settings a dynamic render hands to the template. */
    int getAss(String templateId);

    boolean isAllowDownload(String templateId);

    boolean isVideoNeighborCache(int templateId);
    /** 1: the byte cache keeps its folders in the app's cache dir. */
    int getCacheDirMode();

    /** Seconds a video may stall (buffering) before the player gives up. */
    int getTimeoutSeconds();

    /** A slot's own video stall limit in ms, by its slot id. */
    int getSlotBufferSize(String slotId);

    /** The other apps' services the SDK starts (ServiceTrigger). */
    java.util.List<com.bytedance.sdk.openadsdk.core.applist.TriggerItem> getEventConfigs();
}
