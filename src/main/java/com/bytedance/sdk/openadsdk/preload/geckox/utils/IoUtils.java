/*
 * Closes a Closeable, doing nothing for null and swallowing any exception that close throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
