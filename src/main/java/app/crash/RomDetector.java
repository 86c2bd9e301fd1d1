/*
 * Detects whether the device runs a particular ROM or vendor build by checking a system property,
 * Build.BRAND, Build.MANUFACTURER, Build.DISPLAY and Build.USER against fixed strings. It also
 * checks whether a particular class can be loaded. The property is read by running a shell command
 * and taking the first line of its output. The class check is done at most once per process, and
 * its result lives in NetworkTypes.classFound, which is shared with that class.
 */
package app.crash;

import android.os.Build;
import android.text.TextUtils;

import app.network.NetworkTypes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class RomDetector {
    private static boolean classCheckDone;

    public static String getDefaultProperty() {
        return getSystemProperty(xorDecode("").intern());
    }

    /**
     * A null or empty prop falls back to reading the default property. A lowercase prefix match
     * wins; otherwise the brand or manufacturer decides.
     */
    public static boolean matchesRomProperty(String prop) {
        if (TextUtils.isEmpty(prop)) {
            prop = getDefaultProperty();
        }
        if (!TextUtils.isEmpty(prop) && prop.toLowerCase(Locale.getDefault())
                .startsWith(xorDecode("").intern())) {
            return true;
        }
        return matchesBrandOrManufacturer();
    }

    /**
     * Returns the first line the command prints, or null if it prints nothing or cannot be
     * started. Any Throwable is swallowed, and whatever line was already read is returned.
     * Runtime.exec splits the command string on whitespace, so a key containing spaces would
     * become several arguments.
     */
    private static String getSystemProperty(String key) {
        BufferedReader reader = null;
        String line = null;
        try {
            Process process = Runtime.getRuntime()
                    .exec(xorDecode("").intern() + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            reader.close();
        } catch (Throwable t) {
            StreamUtil.closeQuietly(reader);
            return line;
        }
        StreamUtil.closeQuietly(reader);
        return line;
    }

    /**
     * Lowercases with the default locale before the prefix test. The brand is tried first, and the
     * manufacturer only when the brand does not match.
     */
    public static boolean matchesBrandOrManufacturer() {
        try {
            String brand = Build.BRAND;
            String prefix = xorDecode("").intern();
            if (!TextUtils.isEmpty(brand) && brand.toLowerCase(Locale.getDefault())
                    .startsWith(prefix)) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                return false;
            }
            return manufacturer.toLowerCase(Locale.getDefault()).startsWith(prefix);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * After the first call the lookup is skipped and the answer comes from
     * NetworkTypes.classFound, so a value set there by other code is what later calls return. A
     * failed lookup leaves that flag untouched.
     */
    public static boolean hasSystemClass() {
        if (!classCheckDone) {
            try {
                Class<?> clazz = Class.forName(xorDecode("").intern());
                if (clazz != null) {
                    NetworkTypes.classFound = true;
                    classCheckDone = true;
                    return true;
                }
            } catch (Exception ignored) {
            }
            classCheckDone = true;
        }
        return NetworkTypes.classFound;
    }

    public static boolean isDisplayOrUserMatch() {
        // Uses a substring match on the display id but an exact match on the user name.
        return Build.DISPLAY.contains(xorDecode("").intern())
                || Build.USER.equals(xorDecode("").intern());
    }

    // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
    private static String xorDecode(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x41019));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x586492bf));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x52a14115));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
