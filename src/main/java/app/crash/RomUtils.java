/*
 * Produces a ROM version string by trying device checks in a fixed order and returning the first
 * builder whose check matches; Build.DISPLAY is the last fallback. The checks read Build fields,
 * query RomDetector, and take the first output line of shell commands run through runShellCommand.
 * Three markers are decoded once at class load, and all other text is decoded per call. One
 * getRomVersion call can start several processes, because checks and builders each run their own
 * commands.
 */
package app.crash;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class RomUtils {
    private static final CharSequence unusedMarker = decode("").intern();
    private static final CharSequence displayMarker = decode("").intern();
    private static final CharSequence basebandMarker = decode("").intern();

    /**
     * The first matching branch wins. For example, when hasSystemClass is true, the manufacturer
     * and vendor checks never run.
     */
    public static String getRomVersion() {
        if (RomDetector.hasSystemClass()) {
            return getIncrementalRomVersion();
        }
        if (RomDetector.isDisplayOrUserMatch()) {
            return getDisplayVersionIfMatch();
        }
        if (isManufacturerRom()) {
            return getManufacturerRomVersion();
        }
        // The custom check has no separate predicate. Its builder runs unconditionally, and an
        // empty result means no match.
        String customRomVersion = getCustomRomVersion();
        if (!TextUtils.isEmpty(customRomVersion)) {
            return customRomVersion;
        }
        // isBasebandRom starts one process, and getCompositeRomVersion then starts two more.
        if (isBasebandRom()) {
            return getCompositeRomVersion();
        }
        if (isDisplayRom()) {
            return getDisplayRomVersion();
        }
        if (isVendorRom()) {
            return getVendorRomVersion();
        }
        String altRomVersion = getAltRomVersion();
        // getAltRomVersion returns "" when its property is empty, which sends the result to
        // Build.DISPLAY.
        return !TextUtils.isEmpty(altRomVersion) ? altRomVersion : Build.DISPLAY;
    }

    /**
     * Runs a decoded command prefix plus the argument and returns only the first output line.
     * readLine gives null when there is no output, and a failed exec returns "".
     */
    private static String runShellCommand(String argument) {
        String firstLine = "";
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec(decode("").intern() + argument);
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
            firstLine = bufferedReader.readLine();
            // The process is destroyed right after the first line is read, without waiting for it
            // to exit.
            exec.destroy();
        } catch (Throwable th) {
            // The reader is closed on both the failure and success paths.
            IoUtil.closeQuietly(bufferedReader);
            return firstLine;
        }
        IoUtil.closeQuietly(bufferedReader);
        return firstLine;
    }

    public static String getVendorRomVersion() {
        // A null command result is concatenated as the text "null".
        return runShellCommand(decode("").intern()) + decode("").intern() + Build.DISPLAY;
    }

    public static boolean isVendorRom() {
        // Null Build fields become "null" text, so the check returns false early only when both
        // fields are empty strings.
        String brandText = Build.MANUFACTURER + Build.BRAND;
        if (TextUtils.isEmpty(brandText)) {
            return false;
        }
        String lowerCase = brandText.toLowerCase(Locale.getDefault());
        return lowerCase.contains(decode("").intern()) || lowerCase.contains(decode("").intern());
    }

    public static String getCompositeRomVersion() {
        return runShellCommand(decode("").intern()) + decode("").intern() + runShellCommand(decode("").intern());
    }

    public static boolean isBasebandRom() {
        String runShellCommand = runShellCommand(decode("").intern());
        // Only the command output is lowercased, so a match needs basebandMarker itself to be
        // lowercase.
        if (TextUtils.isEmpty(runShellCommand) || !runShellCommand.toLowerCase(Locale.getDefault()).contains(basebandMarker)) {
            return false;
        }
        return true;
    }

    public static boolean isDisplayRom() {
        String display = Build.DISPLAY;
        if (TextUtils.isEmpty(display) || !display.toLowerCase(Locale.getDefault()).contains(displayMarker)) {
            return false;
        }
        return true;
    }

    public static String getDisplayRomVersion() {
        // Composite string: Build.DISPLAY, a decoded separator, then a command's first line.
        return Build.DISPLAY + decode("").intern() + runShellCommand(decode("").intern());
    }

    public static String getAltRomVersion() {
        return hasShellProperty() ? (decode("").intern()) + runShellCommand(decode("").intern()) + decode("").intern() + Build.DISPLAY : "";
    }

    public static boolean hasShellProperty() {
        return !TextUtils.isEmpty(runShellCommand(decode("").intern()));
    }

    public static String getIncrementalRomVersion() {
        // The check repeats inside the builder, so a direct call on a device where hasSystemClass
        // is false returns "".
        return RomDetector.hasSystemClass() ? (decode("").intern()) + runShellCommand(decode("").intern()) + decode("").intern() + Build.VERSION.INCREMENTAL : "";
    }

    public static String getCustomRomVersion() {
        String defaultProperty = RomDetector.getDefaultProperty();
        // A null default property or one without the decoded substring gives "". Otherwise the
        // property is joined to Build.DISPLAY.
        return (defaultProperty == null || !defaultProperty.toLowerCase(Locale.getDefault()).contains(decode("").intern())) ? "" : defaultProperty + decode("").intern() + Build.DISPLAY;
    }

    public static String getDisplayVersionIfMatch() {
        String display = Build.DISPLAY;
        // Unlike the other builders, this returns Build.DISPLAY unchanged instead of composing a
        // string.
        return display != null && display.toLowerCase(Locale.getDefault()).contains(decode("").intern()) ? display : "";
    }

    public static boolean isManufacturerRom() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains(decode("").intern());
    }

    public static String getManufacturerRomVersion() {
        // Rechecks isManufacturerRom, so a direct call on a non-matching device returns "".
        return isManufacturerRom() ? (decode("").intern()) + runShellCommand(decode("").intern()) + decode("").intern() + Build.DISPLAY : "";
    }

    // Decodes an obfuscated string literal.
    private static String decode(String str) {
        // index mod 4 picks one of four XOR keys for each char, and the cast keeps the low 16
        // bits. The length is preserved.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3a0ac));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x583ad31d));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xdcb5dd1c));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }
}
