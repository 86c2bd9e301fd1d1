package app.device;

import com.bytedance.embed_dr.DrLogWriter;

/**
 * Filters log calls through one static level and one static writer: a message is passed on only
 * when a writer is set and the level is at or below that call's threshold. The thresholds 2, 3 and
 * 6 equal android.util.Log's VERBOSE, DEBUG and ERROR priorities. With the default level 2 all
 * three pass; level 4 keeps only errors, and level 7 silences everything. Setting the writer to
 * null turns logging off.
 */
public final class LogHelper {
    private static int level = 2;
    private static DrLogWriter drLogger;

    public static void setLevel(int param) {
        level = param;
    }

    public static void setWriter(DrLogWriter writer) {
        drLogger = writer;
    }

    static {
        // Runs once when the class loads, so a logger exists before the first call; a later
        // setLevel or setWriter replaces these values.
        setLevel(2);
        setWriter(new DrLogWriter.a());
    }

    public static void verbose(String tag, String msg) {
        verboseWithError(tag, msg, null);
    }

    public static void verboseWithError(String tag, String msg, Throwable throwable) {
        // The writer is copied to a local first, so a setWriter(null) on another thread between
        // the check and the call cannot cause a NullPointerException.
        DrLogWriter writer = drLogger;
        if (writer != null && level <= 2) {
            writer.logV(tag, msg, throwable);
        }
    }

    public static void debug(String tag, String msg) {
        debugWithError(tag, msg, null);
    }

    public static void debugWithError(String tag, String msg, Throwable throwable) {
        DrLogWriter writer = drLogger;
        if (writer != null && level <= 3) {
            writer.logD(tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg) {
        errorWithError(tag, msg, null);
    }

    public static void errorWithError(String tag, String msg, Throwable throwable) {
        DrLogWriter writer = drLogger;
        if (writer != null && level <= 6) {
            writer.logE(tag, msg, throwable);
        }
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i%4) {
                case 0:
                    sb.append((char)(chars[i]^0x01b16b));
                    break;
                case 1:
                    sb.append((char)(chars[i]^0x5666a489));
                    break;
                case 2:
                    sb.append((char)(chars[i]^0x1e7916a8));
                    break;
                default:
                    sb.append((char)(~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
