/*
 * Copies an OAID stored earlier in the AppConfigStore settings preferences into a JSONObject.
 * parseConfig returns false and leaves the object untouched when nothing is stored. Otherwise it
 * writes the value under a key from decodeString and returns true.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredIdCollector extends IdLoader {
    /**
     * Source of the settings preferences that each parseConfig call reads.
     */
    private final AppConfigStore params;

    public StoredIdCollector(Context context, AppConfigStore params) {
        super(true, false);
        this.params = params;
    }

    @Override
    public boolean parseConfig(JSONObject info) throws JSONException {
        String storedOaid = OaidManager.readOaid(this.params.getSettingsPrefs());
        // TextUtils.isEmpty treats null and the empty string alike, so either means no OAID is
        // stored.
        if (TextUtils.isEmpty(storedOaid)) {
            return false;
        }
        info.put(decodeString("").intern(), storedOaid);
        return true;
    }

    private static String decodeString(String encoded) {
        // Decodes by XORing each char with the constant picked by its index modulo 4.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3a882));
                    break;
                case 1:
                    result.append((char) (c ^ 0x583bbbe1));
                    break;
                case 2:
                    result.append((char) (c ^ 0xde286ddd));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
