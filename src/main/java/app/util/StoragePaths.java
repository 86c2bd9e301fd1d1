/*
 * Holds app-wide storage paths and request codes as static fields filled when the class first
 * loads. externalDir is built from getExternalDir plus a fixed suffix, and appDir from the
 * external storage directory plus another fixed suffix. Because both are computed once, later
 * changes in storage state are not reflected.
 */
package app.util;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths and related constants.
 */

public class StoragePaths {

    /**
     * When getExternalDir returns null, concatenation turns it into the text "null" ahead of the
     * suffix.
     */
    public static String externalDir = getExternalDir() + decodeString("").intern();
    public static String appDir = android.os.Environment.getExternalStorageDirectory().getPath() + decodeString("").intern();
    /**
     * Three consecutive codes, 100 to 102, for telling results or permission requests apart.
     */
    public static int requestCodeFirst = 100;
    public static int requestCodeSecond = 101;
    public static int requestCodeThird = 102;

    /**
     * @return sdcard getPath
     */
    public static String getExternalDir() {
        File extSdDir = null;
        // A path is returned only when the storage state equals a fixed state string; otherwise
        // null.
        boolean sDCardStatus = Environment.getExternalStorageState().equals(decodeString("").intern());
        if (sDCardStatus) {
            extSdDir = Environment.getExternalStorageDirectory();
        }
        return extSdDir == null ? null : extSdDir.toString();
    }

    /**
     * Each char is XORed with one of three constants or inverted, chosen by its position modulo 4.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x482AF));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x588E7087));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xED972F20));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
