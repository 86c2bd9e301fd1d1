/*
 * Routes bridge log lines to the SDK Logger under the fixed "JsBridge" tag.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

/** The bridge's log, over the SDK's log. */
public final class Logger {
    private static final String TAG = "JsBridge";

    private Logger() {
    }

    public static void debug(String msg) {
        com.bytedance.sdk.openadsdk.utils.Logger.debug(TAG, msg);
    }

    public static void info(String msg) {
        com.bytedance.sdk.openadsdk.utils.Logger.info(TAG, msg);
    }

    public static void info(String msg, Throwable t) {
        // The throwable is appended as its toString text; the stack trace is not kept.
        com.bytedance.sdk.openadsdk.utils.Logger.info(TAG, msg + " " + t);
    }

    public static void info(Throwable t) {
        // String.valueOf makes a null throwable log as "null".
        com.bytedance.sdk.openadsdk.utils.Logger.info(TAG, String.valueOf(t));
    }

    public static void error(String msg) {
        com.bytedance.sdk.openadsdk.utils.Logger.error(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        // Unlike info, the throwable itself is passed on to the SDK logger.
        com.bytedance.sdk.openadsdk.utils.Logger.error(TAG, msg, t);
    }
}
