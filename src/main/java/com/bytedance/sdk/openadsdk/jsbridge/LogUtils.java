/*
 * Builds log message text: formatError reports a BridgeError's code, or 0 for any other throwable,
 * between fixed text pieces. format wraps a message and, when the static enabled switch set
 * through setEnabled is on, also adds the message's inner part. Every fixed piece comes from
 * decodeString.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class LogUtils {
    /**
     * Shared by all callers and read only by format, so one setEnabled call changes the output
     * everywhere.
     */
    private static boolean enabled;

    /**
     * 格式化异常信息
     */
    public static String formatError(@Nullable Throwable e) {
        // instanceof is false for null, so a null argument or a non-BridgeError yields code 0.
        return decodeString("").intern() + (e instanceof BridgeError ? ((BridgeError) e).code : 0)
                + decodeString("").intern();
    }

    public static String format(String s) {
        if (TextUtils.isEmpty(s)) return decodeString("").intern();
        // When enabled, the first and last characters are dropped, e.g. "[ab]" gives "ab". When
        // disabled, data is empty and the first branch below is taken.
        String data = enabled ? s.substring(1, s.length() - 1) : "";
        String content = decodeString("").intern() + s;
        if (data.isEmpty()) {
            content += decodeString("").intern();
        } else {
            content += decodeString("").intern() + data;
            content += decodeString("").intern();
        }
        return content;
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static String getTag() {
        return "";
    }

    /**
     * Transforms each character by its position modulo 4: positions 0 to 2 are XORed with a
     * per-position constant and position 3 is bitwise complemented.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:
                    result.append((char)(chars[i] ^ 0x1afae));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x56669504));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0x1e774586));
                    break;
                case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
