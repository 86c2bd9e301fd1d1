package com.bytedance.sdk.openadsdk.utils;

import java.io.File;

/** File helpers of the ad SDK. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Marks a file as just used (its modification time); does not create it. */
    public static void touch(File file) {
        if (file != null && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
