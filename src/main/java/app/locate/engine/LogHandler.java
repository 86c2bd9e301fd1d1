/*
 * Accumulates log entries in one shared text buffer on the handler's looper thread and hands full
 * or final batches to WifiLogger for sending. The message code picks the action: 1 restarts the
 * buffer with a header row of device identifiers and queues a version entry, 3 appends an entry, 4
 * sends an empty batch, and 5 ends the logging session. Entries are separated by '$'. Every
 * exception is caught inside handleMessage, so a bad message never propagates to the looper.
 */
package app.locate.engine;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

public final class LogHandler extends Handler {
    public final WifiLogger manager;
    /**
     * WifiLogger.flushLog reads and clears this buffer directly; its starting capacity matches the
     * 15360-character threshold used in case 3.
     */
    public StringBuffer buffer;

    public LogHandler(WifiLogger logger, Looper looper) {
        super(looper);
        this.buffer = new StringBuffer(15360);
        this.manager = logger;
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x43547));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x587248e2));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x85d1d17a));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final void handleMessage(Message message) {
        final String separator = unscramble("").intern();

        try {
            switch (message.what) {
                case 3:  // Append a log entry; hand the buffer off once it is full
                    buffer.append('$').append((String) message.obj);

                    // The check runs after the append, so a batch can exceed 15360 by up to one
                    // entry's length; posting message 1 makes the next entries follow a fresh
                    // header.
                    if (buffer.length() >= 15360) {
                        WifiLogger.sendLog(manager, buffer.toString(), false);
                        buffer.setLength(0);
                        sendEmptyMessage(1);
                    }
                    break;

                case 4:
                    WifiLogger.sendLog(manager, "", true);
                    break;

                case 5:  // Stop logging
                    WifiLogger.flushLog(manager);
                    break;

                case 1:  // Start a new buffer with a header line
                    // The current contents are saved before clearing, so entries logged before the
                    // header are kept and placed after it.
                    String existingLogData = buffer.toString();
                    ClientOptions clientOptions = WifiLogger.getHost().options;

                    buffer.setLength(0);

                    buffer.append(unscramble("").intern())
                            .append(WifiLogger.getDateFormat(manager).format(new Date()))
                            .append(',').append(clientOptions.getImei())
                            .append(',').append(clientOptions.getImsi())
                            .append(',').append(clientOptions.getMacAddress().replaceAll(unscramble("").intern(), "").toUpperCase())
                            .append(',').append(unscramble("").intern());

                    if (!GeoLocation.isNullOrEmpty(existingLogData)) {
                        buffer.append(existingLogData);
                    }

                    // log only queues message 3, so this entry is appended on a later pass, after
                    // the header; with no break, control continues into the case 2 body.
                    manager.log(unscramble("").intern(), clientOptions.appName +
                            separator + clientOptions.packageName +
                            separator + clientOptions.versionCode +
                            separator + clientOptions.versionName + "" +
                            WifiLogger.getAppTag() + "" +
                            WifiLogger.getHost().options.getImei() + "" +
                            Build.MODEL + "" +
                            Build.VERSION.SDK_INT);

                case 2:  // Log device info, then stop logging
                    // Because log queues message 3 before flush queues message 5, the device-info
                    // entry is already in the buffer when flushLog takes it.
                    removeMessages(2);
                    manager.log(unscramble("").intern(), WifiLogger.getDeviceInfo(WifiLogger.getAppContext()));
                    manager.flush();
                    break;

                default:
                    return;
            }
        } catch (Throwable ignored) {}
    }
}
