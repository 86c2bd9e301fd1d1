/*
 * Thin wrapper over android.util.Log for the updater.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

import android.util.Log;

/**
 * Log of the package updater.
 */
public class GeckoLogger {
    public static void debug(String tag, Object... parts) {
        // The check uses the fixed tag gecko, not the caller's tag, and returns before the message
        // is built.
        if (!Log.isLoggable("gecko", Log.DEBUG)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        Log.d(tag, builder.toString());
    }

    public static void d(String tag, Object... parts) {
        debug(tag, parts);
    }

    public static void error(String tag, String message, Throwable e) {
        // Errors are logged without any loggable check.
        Log.e(tag, message, e);
    }
}
