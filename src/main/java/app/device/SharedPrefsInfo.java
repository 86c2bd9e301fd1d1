/*
 * Copies three stored identifiers from the settings SharedPreferences into the config JSON through
 * IdManager.putIfNotEmpty, then adds a stored long value. That long is reset to zero, in the
 * preferences and in the output, whenever it is nonzero and either of the first two identifiers
 * fails IdManager.isValidId.
 */
package app.device;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsInfo extends IdLoader {

    private final AppConfigStore prefsSource;

    public SharedPrefsInfo(AppConfigStore prefsSource) {
        super(true, false, false);
        this.prefsSource = prefsSource;
    }

    @Override
    public boolean parseConfig(JSONObject config) throws JSONException {
        SharedPreferences pref = prefsSource.getSettingsPrefs();
        // Keys that are missing from the preferences read as null.
        String deviceId = pref.getString(decodeText("").intern(), null);
        String installUniqueId = pref.getString(decodeText("").intern(), null);
        String openUdId = pref.getString(decodeText("").intern(), null);
        IdManager.putIfNotEmpty(config, decodeText("").intern(), deviceId);
        IdManager.putIfNotEmpty(config, decodeText("").intern(), installUniqueId);
        IdManager.putIfNotEmpty(config, decodeText("").intern(), openUdId);

        long installBegin = pref.getLong(decodeText("").intern(), 0);
        // a stored value is only kept while both ids are valid
        if (!(IdManager.isValidId(deviceId) && IdManager.isValidId(installUniqueId)) && installBegin != 0) {
            // apply saves asynchronously. The local variable is reset as well, so this call's
            // output matches the new stored value.
            pref.edit().putLong(decodeText("").intern(), 0l).apply();
            installBegin = 0;
        }
        config.put(decodeText("").intern(), installBegin);
        return true;
    }

    /**
     * Positions 0 to 2 of each group of four chars are XORed with their own constants and position
     * 3 is bitwise-inverted; the char cast keeps the low 16 bits.
     */
    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x3d3ad));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x5853d428));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0x1c072f64));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}
