/*
 * Copies four values from AppConfigStore into a header JSON object: those returned by getAbClient,
 * getAbVersionString, getAbGroup and getAbFeature. The constructor passes the fixed flags (true,
 * false) to IdLoader. parseConfig adds each value under a key from decodeString, but only when the
 * store returns a non-empty string, and it reports success either way.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraParamsFiller
        extends IdLoader {
    private final Context context;
    private final AppConfigStore configStore;

    public ExtraParamsFiller(Context paramContext, AppConfigStore appConfigStore) {
        super(true, false);
        this.context = paramContext;
        this.configStore = appConfigStore;
    }

    @Override
    public boolean parseConfig(JSONObject header) throws JSONException {
        // A null or empty value leaves the header untouched, so keys already in the header are not
        // overwritten with blanks.
        if (!TextUtils.isEmpty(this.configStore.getAbClient())) {
            String ab_client = this.configStore.getAbClient();
            header.put(decodeString("").intern(), ab_client);
        }
        if (!TextUtils.isEmpty(this.configStore.getAbVersionString())) {
            // The debug message is only concatenated when Logger.debugEnabled is set.
            if (Logger.debugEnabled) {
                String ab_version = decodeString("").intern() + this.configStore.getAbVersionString();
                Logger.debug(ab_version, null);
            }
            String ab_version = this.configStore.getAbVersionString();
            header.put(decodeString("").intern(), ab_version);
        }
        if (!TextUtils.isEmpty(this.configStore.getAbGroup())) {

            String ab_sdk_group = this.configStore.getAbGroup();
            header.put(decodeString("").intern(), ab_sdk_group);
        }
        if (!TextUtils.isEmpty(this.configStore.getAbFeature())) {

            String abFeature = this.configStore.getAbFeature();
            header.put(decodeString("").intern(), abFeature);
        }
        // Returns true whether or not any key was added.
        return true;
    }

    /**
     * Maps each char by XOR with one of four constants, chosen by index % 4, and keeps the low 16
     * bits through the char cast.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x4A885));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x59C46A37));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x6BE05D08));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }
}
