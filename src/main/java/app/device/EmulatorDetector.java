/*
 * Provides independent static boolean checks that compare device build properties or the runtime
 * against keywords produced by decodeString. Most of them test Build.MANUFACTURER, Build.BRAND or
 * Build.FINGERPRINT, by substring or by case-insensitive equality. The fingerprint check falls
 * back to the first line of a shell command's output when the property is empty. The checks share
 * no mutable state, so callers may run them in any order.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class EmulatorDetector {

    private static final CharSequence keywordOne = decodeString("").intern();

    private static final CharSequence keywordTwo = decodeString("").intern();

    private static final CharSequence keywordThree = decodeString("").intern();

    /**
     * Prepends a decoded prefix to the command and returns only the first line of standard output;
     * it returns the empty string if exec or the read throws, and null if the process prints
     * nothing, because readLine returns null at end of stream.
     */
    private static String execShellLine(String command) {
        String _command = "";
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(decodeString("").intern() + command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            _command = reader.readLine();
            // The process is destroyed as soon as the first line is read, so it does not keep
            // running after the check.
            process.destroy();
        } catch (Throwable t) {
        } finally {
            // Closing the reader in finally frees the stream even when exec or readLine throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return _command;
    }

    /**
     * Returns true only when Class.forName loads the named class; a ClassNotFoundException leaves
     * the result false.
     */
    public static boolean hasXposedClass() {
        boolean exist = false;
        try {
            exist = Class.forName(decodeString("").intern()).getName().length() > 0;
        } catch (Exception ignored) {
        }
        return exist;
    }

    public static boolean isManufacturerSuspicious(Context context) {
        // The manufacturer is trimmed and upper-cased, so only an upper-case keyword can ever
        // match.
        return getManufacturer().toUpperCase().contains(decodeString("").intern());
    }

    public static boolean isManufacturerKeywordMatch() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            // Lower-cases with the default locale, unlike isBrandKeywordMatch, which uses
            // Locale.ENGLISH, so the two can differ under locales such as Turkish.
            return manufacturer.toLowerCase().contains(decodeString("").intern());
        }
        return false;
    }

    public static boolean isBrandKeywordMatch() {
        String brand = Build.BRAND;
        if (brand == null) {
            return false;
        }
        return brand.toLowerCase(Locale.ENGLISH).contains(decodeString("").intern());
    }

    public static boolean isManufacturerEqualsKeyword() {
        String manufacturer = Build.MANUFACTURER;
        // equalsIgnoreCase returns false for a null manufacturer, so no null check is needed.
        return decodeString("").intern().equalsIgnoreCase(manufacturer);
    }

    public static boolean isBrandOrManufacturerEquals() {
        String brand = Build.BRAND;
        String keyword = decodeString("").intern();
        // The keyword is decoded once and compared with both brand and manufacturer.
        return keyword.equalsIgnoreCase(brand) ||
                keyword.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFingerprintSuspicious() {
        String fingerprint = Build.FINGERPRINT;
        boolean contains = false;
        String keyword = decodeString("").intern();
        // A shell command is run only when the fingerprint property is null or empty; its first
        // output line is then searched for the same keyword.
        if (!TextUtils.isEmpty(fingerprint)) {
            contains = fingerprint.contains(keyword);
        } else {
            String shell = execShellLine(decodeString("").intern());
            if (!TextUtils.isEmpty(shell)) {
                contains = shell.contains(keyword);
            }
        }
        return contains;
    }

    public static boolean hasKnownManufacturer() {
        // Like isManufacturerSuspicious, this tests the trimmed, upper-cased manufacturer for a
        // substring; hasKnownManufacturerAlt works the same way with its own keyword.
        return getManufacturer().toUpperCase().contains(decodeString("").intern());
    }

    public static boolean hasKnownManufacturerAlt() {
        return getManufacturer().toUpperCase().contains(decodeString("").intern());
    }

    private static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Turns a null manufacturer into the empty string, so callers can use toUpperCase without
        // a null check.
        return manufacturer == null ? "" : manufacturer.trim();
    }

    // Reverses the per-position XOR/complement string obfuscation.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        // Changes each char by its position modulo 4, XORing the low 16 bits of a constant or
        // complementing it, so the output always has the input's length.
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x1b5e1));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x56676bfc));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1fe7f165));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
