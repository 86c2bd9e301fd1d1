package com.bytedance.sdk.openadsdk.cache5;

import java.io.File;
import java.io.IOException;

/** What a file cache does when a file is saved, and where a URL's file lies. */
public interface CacheStrategy {
    void onFileSaved(File file);

    File resolveFile(String url, File cacheDir) throws IOException;
}
