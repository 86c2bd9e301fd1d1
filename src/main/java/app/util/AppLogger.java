/*
 * Wraps android.util.Log with a shared on/off switch and a thread-id prefix. Each level method
 * checks isEnabled, passes the text through formatMessage, and writes under either the default TAG
 * or a caller-given tag; the Throwable variants first turn the stack trace into text.
 * isDebugEnabled sets the flag to true on first use if nothing has assigned it, so logging stays
 * on unless code sets debugEnabled to false.
 */
package app.util;

import android.util.Log;

import cn.mahua.vod.App;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogger {
    /**
     * Computed once when the class loads, so App.getInstance() must already return the application
     * by the first AppLogger call.
     */
    public static final String TAG = App.getInstance().getPackageName();
    /**
     * Null means undecided; public, so other code can switch logging off by assigning false.
     */
    public static Boolean debugEnabled = null;

    public static void debug(String message) {
        debugWithTag(TAG, message);
    }

    public static void debugWithTag(String tag, String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.d(tag, fmtMessage);
        }
    }

    public static boolean isEnabled() {
        return isDebugEnabled();
    }

    public static void error(String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.e(TAG, fmtMessage);
        }
    }

    public static void errorWithTag(String tag, String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.e(tag, fmtMessage);
        }
    }

    public static void logThrowable(Throwable exception) {
        error(stackTraceToString(exception));
    }

    public static void errorWithMessage(Throwable e, String message) {
        // The combined text goes through error, which adds the thread prefix once and applies the
        // enabled check.
        String fmtMessage = message + decodeString("").intern() + stackTraceToString(e);
        error(fmtMessage);
    }

    public static String formatMessage(String message) {
        // Prefixing the calling thread's id lets interleaved lines from different threads be told
        // apart.
        String thread_id = String.valueOf(Thread.currentThread().getId());
        return decodeString("").intern() + thread_id + decodeString("").intern() + message;
    }

    public static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes into the StringWriter, so the trace becomes a String instead of
        // going to stderr.
        t.printStackTrace(pw);
        return sw.toString();
    }

    public static void infoLong(String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            // Splits the text into 1000-char pieces, each logged separately. For 2500 chars, i
            // runs 0 to 2, giving [0,1000), [1000,2000), [2000,2500); for exactly 2000 chars the
            // last piece is [2000,2000), which is empty.
            for (int i = 0; i <= fmtMessage.length() / 1000; i++) {
                int start = i * 1000;
                int end = (i + 1) * 1000;
                end = end > fmtMessage.length() ? fmtMessage.length() : end;
                Log.i(TAG, fmtMessage.substring(start, end));
            }
        }
    }

    public static void infoLongWithTag(String tag, String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            for (int i = 0; i <= fmtMessage.length() / 1000; i++) {
                int start = i * 1000;
                int end = (i + 1) * 1000;
                end = end > fmtMessage.length() ? fmtMessage.length() : end;
                Log.i(tag, fmtMessage.substring(start, end));
            }
        }
    }

    public static boolean isDebugEnabled() {
        // The flag is set on first call only; once it is non-null, its value is returned as it
        // stands.
        if (null == debugEnabled) {
            debugEnabled = true;
        }
        return debugEnabled;
    }

    public static void verbose(String message) {
        verboseWithTag(TAG, message);
    }

    public static void verboseWithTag(String tag, String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.v(tag, fmtMessage);
        }
    }

    public static void warn(String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.w(TAG, fmtMessage);
        }
    }

    public static void warnWithTag(String tag, String message) {
        if (isEnabled()) {
            String fmtMessage = formatMessage(message);
            Log.w(tag, fmtMessage);
        }
    }

    public static void warnThrowable(Throwable t) {
        warn(stackTraceToString(t));
    }

    /**
     * Produces the logger's fixed text pieces by XORing positions 0 to 2 modulo 4 with separate
     * constants and inverting every fourth char.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x34D09));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x581E2083));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1DCD9CA2));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
