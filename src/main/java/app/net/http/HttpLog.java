/*
 * Sends the HTTP stack's messages to android.util.Log under the tag net. debug and warn take the
 * caller's own tag and log a null message as "null".
 */
package app.net.http;

import android.util.Log;

import java.util.Locale;

/** The HTTP stack's one logger. */
public final class HttpLog {
    public static final String TAG = "net";

    private HttpLog() {
    }

    private static String format(String msg, Object... args) {
        // Formats only when args are given, so a message with a literal % and no args is logged
        // unchanged.
        return args == null || args.length == 0 ? msg : String.format(Locale.US, msg, args);
    }

    public static void log(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void error(Throwable t, String msg, Object... args) {
        Log.e(TAG, format(msg, args), t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
