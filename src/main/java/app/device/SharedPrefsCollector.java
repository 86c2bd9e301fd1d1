/*
 * Adds the map returned by OaidManager.getOaidMap, read through the settings preferences, to the
 * JSON object as a nested object under one decoded key. A null map leaves the object untouched and
 * makes parseConfig return false.
 */
package app.device;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharedPrefsCollector extends IdLoader {
    private final Context context;
    private final AppConfigStore config;

    public SharedPrefsCollector(Context context, AppConfigStore config) {
        super(true, false);
        this.context = context;
        this.config = config;
    }

    @Override
    public boolean parseConfig(JSONObject object) throws JSONException {
        // A null result means there is nothing to report, and parseConfig returns false.
        Map<String, String> oaidMap = OaidManager.getOaidMap(this.context, this.config.getSettingsPrefs());
        if (oaidMap != null) {
            // JSONObject(Map) copies the map's entries into the new object.
            JSONObject oaidObject = new JSONObject(oaidMap);
            object.put(decodeText("")
                    .intern(), oaidObject);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same character-unscrambling scheme as the other classes, with its own constants.
     */
    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x46a96));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588225fe));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xbc184c5b));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }
}
