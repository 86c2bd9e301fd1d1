/*
 * Wraps android.util.Log under a shared debug flag set by setDebug. The log, verbose, debug and
 * print methods and the three-argument info write only while the flag is on. The error, e, warn
 * and logThrowable methods and the two-argument info always write. Each message passes through
 * String.valueOf, so a null message logs as "null".
 */
package com.bytedance.sdk.openadsdk.utils;

import android.util.Log;

/** The ad SDK's logger; debug output only while enabled. */
public final class Logger {
    public static final String TAG = "TTAdSdk";
    /**
     * Volatile, so a change made through setDebug is seen by logging calls on other threads.
     */
    private static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Uses the shared TAG and, like log(tag, msg), writes at verbose level.
     */
    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * The throwable's stack trace is written with the message, and only while debug is on.
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (debug) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same as log(tag, msg): verbose, and only while debug is on.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String msg) {
        log(msg);
    }

    /**
     * Reads the same flag as isDebug.
     */
    public static boolean isEnabled() {
        return debug;
    }

    /**
     * Unlike info(tag, msg), this form writes only while debug output is on.
     */
    public static void info(String tag, String msg, Throwable t) {
        if (debug) {
            Log.i(tag, String.valueOf(msg), t);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
