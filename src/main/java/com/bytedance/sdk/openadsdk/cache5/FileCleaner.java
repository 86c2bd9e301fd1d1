/*
 * Trims a list of cache files once their combined size reaches maxCacheSize, deleting files until
 * the remaining total falls below a lower target. trim picks one of two paths from the oldestFirst
 * flag: the default path deletes in the list's given order until the total is under half the
 * limit, and the other deletes by ascending last-modified time until the total is at most 90% of
 * the limit. Both paths do nothing while hasRoom reports the total is below the limit. Both
 * subtract a file's size only when its delete succeeds, so a failed delete leaves the running
 * total unchanged.
 */
package com.bytedance.sdk.openadsdk.cache5;

import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.ArrayList;

public class FileCleaner extends CleanStrategy {
    public long maxCacheSize;
    private volatile boolean oldestFirst;

    public FileCleaner() {
        // 80 * 1024 * 1024 is 83,886,080 bytes (80 MiB), and the product fits in int arithmetic.
        maxCacheSize = 80 * 1024 * 1024;
        oldestFirst = false;
    }

    public FileCleaner(long maxCacheSize, boolean oldestFirst) {
        this.maxCacheSize = maxCacheSize;
        // A zero or negative limit falls back to the 80 MiB default, which keeps the half and 90%
        // targets positive.
        if (maxCacheSize <= 0L) {
            this.maxCacheSize = 80 * 1024 * 1024;
        }
        this.oldestFirst = oldestFirst;
    }

    private void trimFiles(List<File> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        long size = getTotalSize(files);
        long mb = size / 1024 / 1024;
        Logger.info(decodeText("").intern(), decodeText("").intern() + mb + decodeText("").intern());
        // Counts the files left, decremented only on a successful delete; it is passed to
        // isBelowTarget, whose version here does not read it.
        int i = files.size();
        boolean underLimit = hasRoom(size, i);
        if (underLimit) {
            Logger.info(decodeText("").intern(), decodeText("").intern() + underLimit);
        } else {
            Logger.info(decodeText("").intern(), decodeText("").intern() + underLimit);
        }
        // Deletes in the caller's list order, so that order decides which files go first.
        for (File f : files) {
            if (!underLimit) {
                Logger.info(decodeText("").intern(), decodeText("").intern());
                long fileSize = f.length();
                boolean deleteResult = f.delete();
                if (deleteResult) {
                    i--;
                    size -= fileSize;
                    Logger.info(decodeText("").intern(), decodeText("").intern() + size / 1024 / 1024 + decodeText("").intern());
                } else {
                    Logger.debug(decodeText("").intern(), decodeText("").intern() + f + decodeText("").intern());
                }
                // Example with an 80 MiB limit and files of 30, 30 and 40 MiB: the totals go 100,
                // 70, 40, 0, and the loop stops only at 0, because 40 is not below the 40 MiB
                // target.
                boolean continueFlag = isBelowTarget(f, size, i);
                if (continueFlag) {
                    Logger.info(decodeText("").intern(), decodeText("").intern() + (size / 1024 / 1024) + decodeText("").intern() + (maxCacheSize / 1024 / 1024) + decodeText("").intern() + continueFlag);
                    break;
                }
            } else {
                break;
            }
        }
    }

    @Override // com.bytedance.sdk.openadsdk.cache5.CleanStrategy
    public boolean hasRoom(long totalSize, int fileCount) {
        // A total exactly equal to the limit counts as full and starts trimming.
        return totalSize < maxCacheSize;
    }

    @Override // com.bytedance.sdk.openadsdk.cache5.CleanStrategy
    public boolean isBelowTarget(File file, long totalSize, int fileCount) {
        Logger.debug(decodeText("").intern(), decodeText("").intern() + maxCacheSize);
        // The stop target is strictly under half the limit, which is 40 MiB for the default.
        return totalSize < maxCacheSize / 2;
    }

    public boolean isUnderLimit(long totalSize) {
        Logger.debug(decodeText("").intern(), decodeText("").intern() + maxCacheSize + decodeText("").intern() + "");
        // Multiplies before dividing; for the default limit this gives 75,497,472 bytes, which is
        // 72 MiB.
        return totalSize <= maxCacheSize * 9 / 10;
    }

    @Override // com.bytedance.sdk.openadsdk.cache5.CleanStrategy
    public void trim(List<File> files) {
        if (this.oldestFirst) {
            trimOldestFirst(files);
        } else {
            trimFiles(files);
        }
    }

    private void trimOldestFirst(List<File> files) {
        long size;
        boolean underLimit;
        try {
            // Any failure while checking or sizing the list ends the call quietly, before any file
            // is deleted.
            if (files == null || files.size() == 0) {
                return;
            }
            size = getTotalSize(files);
            underLimit = hasRoom(size, files.size());
        } catch (Throwable e) {
            return;
        }
        String tag = decodeText("").intern();
        try {
            if (underLimit) {
                Logger.info(tag, decodeText("").intern() + underLimit);
                return;
            }
            // Sorted by last modification time, so the oldest files are deleted first
            // a list, not a map keyed by time: files that share a timestamp are all kept
            List<Map.Entry<Long, File>> fileMap = new ArrayList<>();
            for (File f : files) {
                fileMap.add(new java.util.AbstractMap.SimpleEntry<>(f.lastModified(), f));
            }
            fileMap.sort(Map.Entry.comparingByKey());
            for (Map.Entry<Long, File> entry : fileMap) {
                if (entry == null || underLimit) {
                    continue;
                }
                long key = entry.getKey();
                Logger.debug(tag, decodeText("").intern() + key);
                File value = entry.getValue();
                long fileSize = value.length();
                if (value.delete()) {
                    size -= fileSize;
                    Logger.info(tag, decodeText("").intern() + size / 1024.0F / 1024.0F + decodeText("").intern());
                } else {
                    Logger.debug(tag, decodeText("").intern() + value + decodeText("").intern());
                }
                // With an 80 MiB limit, deleting stops as soon as the remaining total is 72 MiB or
                // less.
                boolean belowLimit = isUnderLimit(size);
                if (belowLimit) {
                    Logger.info(tag, decodeText("").intern() + size / 1024.0F / 1024.0F + decodeText("").intern() + maxCacheSize / 1024.0F / 1024.0F + decodeText("").intern() + belowLimit);
                    return;
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override // com.bytedance.sdk.openadsdk.cache5.CleanStrategy
    public File resolveFile(String url, File cacheDir) throws IOException {
        // Returns null for every url and directory.
        return null;
    }

    /**
     * Maps each char by its position modulo 4, using one of three XOR masks or a bitwise
     * complement; the cast to char keeps only the low 16 bits of each result.
     */
    private static String decodeText(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char)(chars[i] ^ 0x56dc8));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x5a0af280));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0xa0b660fd));
                    break;
                default:
                    result.append((char)(~chars[i]));
                    break;
            }
        }
        return result.toString();
    }
}
