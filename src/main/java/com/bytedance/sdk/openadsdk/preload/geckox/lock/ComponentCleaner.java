package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import com.bytedance.sdk.openadsdk.preload.geckox.storage.FileCleaner;

/**
 * Removes an old version of a channel under its locks.
 */
public class ComponentCleaner {
    public static void clean(String versionDir) {
        FileCleaner.removeVersionDirectory(versionDir);
    }
}
