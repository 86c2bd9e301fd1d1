package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;

/**
 * File removal.
 */
public class FileUtils {
    // deletes a file or a whole directory tree; false if something stayed
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static void deleteDirectory(File dir) {
        delete(dir);
    }
}
