/*
 * Process-wide debug logger singleton. If debugEnabled is set before start, start creates a
 * LogHandler on the given looper, and each log call is queued to it as a timestamped entry. init
 * must run first, because the handler reads the host's client options, the app tag and the
 * application context from the statics that init sets. Each batch leaves through sendAsync on a
 * new thread running ResponseVerifyTask. start and flushLog bracket one session under the lock;
 * flushLog sends what is left, drops queued messages and releases the handler.
 */
package app.locate.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.PermissionChecker;

import c.t.maploc.lite.tsa.CellSource;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WifiLogger {
    private static volatile WifiLogger instance;
    private static String appTag = "";
    private static Context appContext;
    private static CellSource host;
    public LogHandler handler;
    /**
     * The monitor that guards started together with the creation and teardown of handler.
     */
    private byte[] lock = new byte[0];
    private volatile boolean started = false;
    private volatile boolean flushed = false;
    /**
     * timestampFormat stamps each entry in log at call time; dateFormat is read by LogHandler for
     * the header row.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat(unscramble("").intern());
    private SimpleDateFormat dateFormat = new SimpleDateFormat(unscramble("").intern());
    public boolean debugEnabled = false;

    private WifiLogger() {}

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3148b));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x580dd666));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe88f4103));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    public static WifiLogger getInstance() {
        // The volatile instance lets the unlocked first check see a fully built object; the second
        // check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (WifiLogger.class) {
                if (instance == null) {
                    instance = new WifiLogger();
                }
            }
        }
        return instance;
    }

    public static String getDeviceInfo(Context context) {
        return buildDeviceInfo(context);
    }

    public static SimpleDateFormat getDateFormat(WifiLogger logger) {
        return logger.dateFormat;
    }

    private static String buildDeviceInfo(Context context) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        int targetApiLevel = context.getApplicationInfo().targetSdkVersion;
        int permissionMask = 0;

        try {
            String[] permissions = {
                    unscramble("").intern(),
                    unscramble("").intern(),
                    unscramble("").intern(),
                    unscramble("").intern(),
                    unscramble("").intern(),
                    unscramble("").intern(),
                    unscramble("").intern(),
            };

            // Bit i is set when permission i is not granted
            for (int i = 0; i < permissions.length; i++) {
                // Below API 23 every permission counts as granted at install time; for apps
                // targeting below 23 on newer systems, PermissionChecker also reflects app-op
                // denials, otherwise the context check is used.
                boolean granted = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                        (targetApiLevel < android.os.Build.VERSION_CODES.M ?
                                PermissionChecker.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED :
                                context.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED);

                if (!granted) {
                    // For example, if permissions 0 and 2 are denied the mask is 1 + 4 = 5; -1
                    // marks a failed check.
                    permissionMask |= (1 << i);
                }
            }
        } catch (Throwable e) {
            permissionMask = -1;
        }

        DeviceState.getInstance();
        int deviceState = DeviceState.getDeviceState(context);
        // The result joins four values with separators, in this order: API level, target level,
        // permission mask, DeviceState mask.
        return apiLevel + unscramble("").intern() + targetApiLevel + unscramble("").intern()
                + permissionMask + unscramble("").intern() + deviceState;
    }

    public static void init(Context context, String tag) {
        appContext = context.getApplicationContext();
        appTag = tag;
        host = CellSource.getInstance(appContext);
    }

    public static void sendLog(WifiLogger logger, String log, boolean flag) {
        logger.sendAsync(log, flag);
    }

    public static void flushLog(WifiLogger logger) {
        synchronized (logger.lock) {
            // A second flushLog without a new start does nothing.
            if (logger.started) {
                logger.started = false;

                LogHandler handler = logger.handler;
                if (handler != null) {
                    String log = handler.buffer.toString();
                    handler.buffer.setLength(0);

                    // Once flushed is true, later calls drop the remaining buffer instead of
                    // sending it.
                    if (!handler.manager.flushed) {
                        handler.manager.sendAsync(log, false);
                        handler.manager.flushed = true;
                    }

                    if (handler.manager.handler != null) {
                        // Clearing all pending messages discards entries that were queued but not
                        // yet appended.
                        handler.manager.handler.removeCallbacksAndMessages(null);
                    }

                    // With handler null, log and flush do nothing until start runs again after
                    // started is reset.
                    logger.handler = null;
                }
            }
        }
    }

    public static CellSource getHost() {
        return host;
    }

    public static String getAppTag() {
        return appTag;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public final int start(Looper looper) {
        synchronized (lock) {
            // Returns -1 only when a session is already running; with debugEnabled false it still
            // returns 0 and marks started, but no handler exists, so log does nothing.
            if (started) return -1;

            started = true;
            if (debugEnabled) {
                handler = new LogHandler(this, looper);
                // Message 1 makes the header row the first thing in the buffer.
                GeoLocation.sendMessageWhat(handler, 1);
            }
        }
        return 0;
    }

    private void sendAsync(final String log, final boolean flag) {
        final String threadName = unscramble("").intern();
        // Each batch gets its own thread, and the flag is passed to ResponseVerifyTask unchanged.
        new Thread(new ResponseVerifyTask(this, log, flag), threadName).start();
    }

    public final void log(final String tag, String message) {
        if (isStarted()) {
            // The field is read once into a local, because flushLog on another thread may set it
            // to null between the check and the use.
            Handler current = handler;
            if (current != null) {
                Message msg = current.obtainMessage(3);
                String formatted = timestampFormat.format(new Date());
                String combined = formatted + unscramble("").intern() + tag + unscramble("").intern() + message;

                msg.obj = combined;
                msg.sendToTarget();
            }
        }
    }

    public final boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }

    public final void flush() {
        if (isStarted()) {
            LogHandler current = handler;
            if (current != null) {
                GeoLocation.sendMessageWhat(current, 5);
            }
        }
    }
}
