/*
 * Sends log output to android.util.Log at debug, info, warn and error levels, using a tag built by
 * decodeString. Debug output appears only while debugEnabled is set; the other methods log on
 * every call.
 */
package app.device;

import android.util.Log;

public class Logger {

  public static boolean update = false;
  public static boolean debugEnabled;
  public static boolean traceEnabled;

  /**
   * Drops the message unless debugEnabled is true. NetConfig also tests this flag before building
   * its debug strings, so that concatenation is skipped when logging is off.
   */
  public static void debug(String msg, Throwable tr) {
    if (debugEnabled) {
      Log.d(decodeString("").intern(), msg, tr);
    }
  }

  /**
   * Uses decoded constants for both the tag and the message, so only the throwable varies between
   * calls.
   */
  public static void logError(Throwable tr) {
    Log.e(decodeString("").intern(), decodeString("").intern(), tr);
  }

  public static void warn(String msg, Throwable tr) {
    Log.w(decodeString("").intern(), msg, tr);
  }

  public static void error(String msg, Throwable tr) {
    Log.e(decodeString("").intern(), msg, tr);
  }

  public static void info(String msg, Throwable tr) {
    Log.i(decodeString("").intern(), msg, tr);
  }

  /**
   * XORs each character with a constant picked by its index modulo 4, and bit-inverts every fourth
   * character. The cast to char keeps only the low 16 bits of each constant.
   */
  private static String decodeString(String str) {
    StringBuilder sb = new StringBuilder();
    char[] strChar = str.toCharArray();
    for (int i = 0; i < strChar.length; i++) {
      switch (i % 4) {
        case 0:
          sb.append((char) (strChar[i] ^ 0x408c2));
          break;
        case 1:
          sb.append((char) (strChar[i] ^ 0x5863ae01));
          break;
        case 2:
          sb.append((char) (strChar[i] ^ 0x524d3a7b));
          break;
        default:
          sb.append((char) ~strChar[i]);
      }
    }
    return sb.toString();
  }
}
