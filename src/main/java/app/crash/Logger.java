/*
 * Thin wrappers over android.util.Log that print only when CrashContext's config reports debug
 * mode, so release builds log nothing. The tag and fixed message text are decoded on each call.
 * logInfo takes a message, while logError and logWarning attach the throwable to a fixed decoded
 * message.
 */
package app.crash;

import android.util.Log;

public final class Logger {

    public static void logInfo(String msg) {
        if (CrashContext.getConfig().isDebug()) {
            Log.i(decode("").intern(), msg);
        }
    }

    public static void logError(Throwable e) {
        if (CrashContext.getConfig().isDebug()) {
            Log.e(decode("").intern(), decode("").intern(), e);
        }
    }

    public static void logWarning(Throwable exception) {
        if (CrashContext.getConfig().isDebug()) {
            Log.w(decode("").intern(), decode("").intern(), exception);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String str) {
        // Position-keyed XOR: index mod 4 selects the key, and the char cast truncates each result
        // to 16 bits.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x13cec));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x32c28b7));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x63a7e75f));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }
}
