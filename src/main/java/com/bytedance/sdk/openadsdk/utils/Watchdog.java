/*
 * Passes debug and error lines unchanged to Logger under the caller's tag.
 */
package com.bytedance.sdk.openadsdk.utils;

/** The multi-process parts' log. */
public class Watchdog {
    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
