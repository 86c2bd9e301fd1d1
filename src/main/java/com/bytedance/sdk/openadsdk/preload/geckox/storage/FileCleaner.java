/*
 * Prunes a resource directory of older version subdirectories. cleanAsync runs clean on the shared
 * TaskExecutor and reports any failure. clean first takes a non-blocking LocalPackage lock and
 * then a FileLock2, both on a lock path inside the directory; it then lists the subdirectories and
 * runs ComponentCleaner on every numeric version directory except the highest. While listing,
 * directories with unparseable names and suffixed directories no newer than the highest version
 * are queued for deletion on DiskExecutor. removeVersionDirectory takes the same two locks before
 * deleting a whole version directory, and locks are released in reverse order of acquisition.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.storage;

import com.bytedance.sdk.openadsdk.preload.geckox.lock.LocalPackage;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.FileLock2;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.ComponentCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DiskExecutor;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.TaskExecutor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileCleaner {

    /**
     * Returns at once and gives the caller no result; failures are seen only through
     * ErrorReporter.
     */
    public static void cleanAsync(final String rootDir) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    clean(rootDir);
                } catch (Throwable e) {
                    // Catching Throwable keeps any failure inside the background task, and the
                    // report keeps the cause with the directory path appended to the message.
                    ErrorReporter.report(new RuntimeException(decodeMessage("").intern() + rootDir, e));
                }
            }

            // 解码混淆后的错误信息
            private String decodeMessage(String s) {
                // Each character is transformed by its position modulo 4: positions 0 to 2 are
                // XORed with a fixed constant, and the (char) cast keeps only the low 16 bits,
                // while position 3 is bitwise-inverted.
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x4a528));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x59c3fc9f));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x6bb6fe8d));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Returns true both after deleting and when tryLock gave null because the lock is held
     * elsewhere, so true does not prove the directory is gone; false comes only from a thrown lock
     * or release error.
     */
    public static boolean removeVersionDirectory(String resDir) {
        try {
            // tryLock returns null instead of waiting, which skips deletion entirely.
            LocalPackage localPackage = LocalPackage.tryLock(resDir + File.separator + decode("").intern());
            if (localPackage != null) {
                try {
                    FileLock2 fileLock = FileLock2.lock(resDir + File.separator + decode("").intern());
                    try {
                        // A failed delete is swallowed so that both locks are still released.
                        FileUtils.deleteDirectory(new File(resDir));
                    } catch (Throwable ignored) {
                    }

                    fileLock.release();
                } finally {
                    // The finally block releases the LocalPackage lock even when FileLock2.lock or
                    // its release throws.
                    localPackage.release();
                }

                return true;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Runs on the caller's thread and lets lock errors propagate; cleanAsync wraps it for
     * background use.
     */
    public static void clean(String resDir) throws Exception {
        cleanWithLock(resDir);
    }

    private static void cleanWithLock(String resDir) throws Exception {
        // When another holder has this lock, cleaning is skipped rather than waited for.
        LocalPackage localPackage = LocalPackage.tryLock(resDir + File.separator + decode("").intern());
        if (localPackage == null) {
            return;
        }

        try {
            FileLock2 fileLock = FileLock2.lock(resDir + File.separator + decode("").intern());
            try {
                // A null result means fewer than two subdirectories, so nothing is older than the
                // newest.
                List<File> versionFiles = listVersionDirectories(resDir);
                if (versionFiles == null || versionFiles.isEmpty()) {
                    return;
                }

                for (File file : versionFiles) {
                    // The newest version is never in this list, because retainLatestVersions adds
                    // only directories that were beaten by a higher version.
                    ComponentCleaner.clean(file.getAbsolutePath() + File.separator + decode("").intern());
                }
            } finally {
                // Releasing FileLock2 before LocalPackage mirrors the order in which they were
                // taken.
                fileLock.release();
            }
        } finally {
            localPackage.release();
        }
    }

    /**
     * 返回除最新版本外的版本文件夹；文件夹不足两个时返回 null。
     */
    private static List<File> listVersionDirectories(String resDir) {
        File root = new File(resDir);

        File[] files = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // No subdirectories, a single one, or a failed listFiles call (null) all yield null.
        if (files == null || files.length == 0 || files.length == 1) {
            return null;
        }

        return retainLatestVersions(files);
    }

    /**
     * Despite the name, the returned list holds the numeric directories that are not the highest
     * version; unparseable and stale suffixed directories are deleted here as a side effect.
     */
    private static List<File> retainLatestVersions(File[] files) {
        List<File> unknownVersionFiles = new ArrayList<>();
        long maxVersion = -1;
        File maxVersionFile = null;
        List<File> retainFiles = new ArrayList<>();

        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(decode("").intern())) {
                unknownVersionFiles.add(file);
                continue;
            }
            if (name.endsWith(decode("").intern())) {
                deleteAsync(file);
                continue;
            }
            try {
                // Example with names 3, 7, 5: 3 becomes the max, then 7 beats it and 3 goes to the
                // list, and 5 is not above 7 and goes in too, giving [3, 5] with 7 left untouched.
                long version = Long.parseLong(name);
                if (version > maxVersion) {
                    if (maxVersionFile != null) {
                        retainFiles.add(maxVersionFile);
                    }
                    maxVersion = version;
                    maxVersionFile = file;
                } else {
                    retainFiles.add(file);
                }
            } catch (Exception e) {
                // Any name that Long.parseLong rejects, including one that overflows a long, is
                // deleted in the background.
                deleteAsync(file);
            }
        }

        // Suffixed directories are checked after the main loop because they need the final
        // maxVersion.
        for (File file : unknownVersionFiles) {
            String fileName = file.getName();
            long version = -1;
            // The version is the text before the suffix; when the suffix is absent or the prefix
            // does not parse, version stays -1.
            int unknownVersionSuffixIndex = fileName.indexOf(decode("").intern());
            if (unknownVersionSuffixIndex != -1) {
                String versionStr = fileName.substring(0, unknownVersionSuffixIndex);
                try {
                    version = Long.parseLong(versionStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // maxVersion is at least -1, so an unparseable suffixed directory is always deleted;
            // with max 7, a prefix of 5 is deleted and a prefix of 9 is kept.
            if (version <= maxVersion) {
                deleteAsync(file);
            }
        }

        return retainFiles;
    }

    /**
     * Fire-and-forget on DiskExecutor, so the directory may still exist after cleanWithLock has
     * released its locks.
     */
    private static void deleteAsync(final File file) {
        DiskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(file);
            }
        });
    }

    // 解码混淆后的字符串
    private static String decode(String s) {
        // Same position-modulo-4 transform as decodeMessage, with different XOR constants.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x533ac));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59fa9bb2));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x13629945));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
