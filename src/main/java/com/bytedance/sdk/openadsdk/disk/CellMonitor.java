package com.bytedance.sdk.openadsdk.disk;

import com.bytedance.sdk.openadsdk.cache5.CleanStrategy;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;

import java.io.File;
import java.util.List;

/** A clean strategy with a size and a file-count limit; subclasses trim the folder's files (oldest first). */
public abstract class CellMonitor extends CleanStrategy {
    private final int maxSize;
    private final int maxCount;

    public CellMonitor(int maxSize, int maxCount) {
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public abstract void trimFiles(List<File> files);

    @Override
    public void trim(List<File> files) {
        trimFiles(files);
    }

    @Override
    public boolean hasRoom(long totalSize, int fileCount) {
        return isWithinLimits(totalSize, fileCount);
    }

    @Override
    public boolean isBelowTarget(File file, long totalSize, int fileCount) {
        return isFileWithinLimits(file, totalSize, fileCount);
    }

    /** A URL's file in the cache folder: named by the URL's digest. */
    @Override
    public File resolveFile(String url, File cacheDir) {
        return new File(cacheDir, DigestUtils.digest(url));
    }

    public boolean isWithinLimits(long totalSize, int fileCount) {
        return totalSize <= maxSize && fileCount <= maxCount;
    }

    public boolean isFileWithinLimits(File file, long totalSize, int fileCount) {
        return isWithinLimits(totalSize, fileCount);
    }
}
