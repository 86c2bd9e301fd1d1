package com.bytedance.sdk.openadsdk.core.video.download;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.video.download.storage.VideoCacheFiles;

import java.io.File;

/** Finds a video that is already in the cache. */
public class VideoCacheChecker {
    /** The cached file of that name, or null. */
    public static File findCache(String fileName) {
        if (fileName == null || AppContextProvider.getContext() == null) {
            return null;
        }
        File file = VideoCacheFiles.getCacheFile(AppContextProvider.getContext(), fileName);
        return file.exists() ? file : null;
    }
}
