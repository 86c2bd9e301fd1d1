/*
 * Builds a ROM description string and stores it in the JSON object handed to parseConfig, as one
 * IdLoader implementation. The signals are tried in order: whether a particular class loads, then
 * markers in Build.DISPLAY or Build.USER, then the first line printed by a shell command, with
 * brand or manufacturer prefixes as a fallback. Whatever prefix is chosen,
 * Build.VERSION.INCREMENTAL is appended last. Class names, the command, markers and the JSON key
 * all come from decodeText.
 */
package app.device;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RomInfoProvider extends IdLoader {


    public RomInfoProvider() {
        super(true, false);
    }

    /**
     * Returns true only if Class.forName resolves the named class. Any Exception, such as
     * ClassNotFoundException, leaves the result false.
     */
    private boolean hasSpecialClass() {
        boolean bool = false;
        try {
            Class spec = Class.forName(decodeText("").intern());
            if (spec.getName().length() > 0)
                bool = true;
        } catch (Exception localException) {
        }

        return bool;
    }

    private boolean checkRomName(String romName) {
        // An empty argument runs the shell command a second time. As a result, parseConfig can
        // execute it twice when the first read produced nothing.
        if (TextUtils.isEmpty(romName))
            romName = readShellLine();
        // The name is lowercased before the prefix test, so the match ignores the case of the
        // shell output.
        if ((!TextUtils.isEmpty(romName))
                && (romName.toLowerCase().startsWith(decodeText("").intern())))
            return true;

        // Brand and manufacturer are consulted only when the shell output did not match. This
        // means the method can return true even when the output is empty.
        return checkBrandOrManufacturer();
    }

    private boolean checkDisplayOrUser() {
        String build_display = Build.DISPLAY;
        if ((!TextUtils.isEmpty(build_display)) && (build_display.contains(decodeText("").intern())))
            return true;

        String build_user = Build.USER;
        // Calling equals on the decoded constant keeps a null Build.USER from throwing; null
        // simply fails the match.
        if (decodeText("").intern().equals(build_user))
            return true;

        return false;
    }


    private boolean checkBrandOrManufacturer() {
        String build_brand = Build.BRAND;
        if (((!TextUtils.isEmpty(build_brand)) && (build_brand.toLowerCase().startsWith(decodeText("").intern())))) {
            return true;
        }

        String build_manufacturer = Build.MANUFACTURER;
        if (((!TextUtils.isEmpty(build_manufacturer)) && (build_manufacturer.toLowerCase().startsWith(decodeText("").intern())))) {
            return true;
        }

        return false;
    }

    private String readShellLine() {
        BufferedReader localBufferedReader = null;
        String line = null;

        try {
            Runtime localRuntime = Runtime.getRuntime();
            // Only the first output line is read. Any failure, including an exec error, is logged
            // and makes the method return null.
            Process mProcess = localRuntime.exec(decodeText("").intern());
            localBufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
            line = localBufferedReader.readLine();
            localBufferedReader.close();
        } catch (Throwable localException) {
            Logger.logError(localException);
        } finally {
            if (localBufferedReader != null)
                try {
                    // The finally block closes the reader again to cover the exception path, where
                    // the close inside the try was skipped.
                    localBufferedReader.close();
                } catch (IOException ignored) {
                }
        }

        return line;
    }

    @Override
    public boolean parseConfig(JSONObject jsonObject) throws JSONException {

        StringBuilder romStringBuilder = new StringBuilder(16);
        // The three branches are exclusive: a loadable class wins, then the display or user
        // markers, and only then is the shell output examined.
        if (hasSpecialClass()) {
            romStringBuilder.append(decodeText("").intern());
        } else {
            if (checkDisplayOrUser()) {
                romStringBuilder.append(decodeText("").intern());
            } else {
                String property = readShellLine();
                if (checkRomName(property)) {
                    romStringBuilder.append(decodeText("").intern());
                }

                // Non-empty shell output is appended after any prefix, followed by another decoded
                // piece, and then the incremental build string.
                if (!TextUtils.isEmpty(property)) {
                    romStringBuilder.append(property);
                    romStringBuilder.append(decodeText("").intern());
                }
            }
        }

        romStringBuilder.append(Build.VERSION.INCREMENTAL);
        String ret = romStringBuilder.toString();
        // Always returns true; a JSONException from put propagates to the caller.
        jsonObject.put(decodeText("").intern(), ret);
        return true;
    }

    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x3ea83));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x58568a02));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0x43297f42));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}
