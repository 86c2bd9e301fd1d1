/*
 * Gives cache columns a boolean-to-integer helper and a private string transform; it inherits the
 * BaseColumns constants and adds no column names of its own.
 */
package com.bytedance.sdk.openadsdk.cache3;

import android.provider.BaseColumns;

/**
 * 缓存数据表列定义
 */
public final class CacheColumns implements BaseColumns {

    /**
     * 将布尔值转换为 1 或 0
     */
    public static int boolToInt(boolean b) {
        // true becomes 1 and false becomes 0, the integer form SQLite columns store for flags.
        return b ? 1 : 0;
    }

    /**
     * Each character is XORed with one of three constants or bitwise-complemented, chosen by its
     * index mod 4, then cast back to a 16-bit char.
     */
    private static String decryptString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (value.toCharArray()[i] ^ 0x4d408));
                    break;
                case 1:
                    sb.append((char) (value.toCharArray()[i] ^ 0x59d2fcde));
                    break;
                case 2:
                    sb.append((char) (value.toCharArray()[i] ^ 0x7b84b90d));
                    break;
                default:
                    sb.append((char) ~value.toCharArray()[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
