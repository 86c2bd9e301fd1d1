/*
 * Fills a caller-supplied JSONObject with build properties read from android.os.Build: OS release
 * string, SDK level, model, brand, manufacturer, primary CPU ABI and serial, plus one fixed pair.
 * Each key comes from decodeString, which is pure and stateless. parseConfig returns true whenever
 * it completes.
 */
package app.device;

import android.annotation.SuppressLint;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildInfoCollector extends IdLoader {
    public BuildInfoCollector() {
        super(true, false);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public boolean parseConfig(JSONObject info) throws JSONException {
        info.put(decodeString("").intern(), decodeString("").intern());
        String versionRelease = Build.VERSION.RELEASE;
        info.put(decodeString("").intern(), versionRelease);
        int versionForChecks = Build.VERSION.SDK_INT;
        info.put(decodeString("").intern(), versionForChecks);
        String deviceModel = Build.MODEL;
        info.put(decodeString("").intern(), deviceModel);
        String brand = Build.BRAND;
        info.put(decodeString("").intern(), brand);
        String deviceName = Build.MANUFACTURER;
        info.put(decodeString("").intern(), deviceName);
        String mainAbi = Build.CPU_ABI;
        info.put(decodeString("").intern(), mainAbi);
        String hardwareSerial = Build.SERIAL;
        // The serial key is kept in a local so that the same key can be overwritten below, since
        // JSONObject.put replaces an existing value.
        String tag = decodeString("").intern();
        info.put(tag, hardwareSerial);
        // From SDK 26, Build.getSerial() replaces Build.SERIAL under the same key. It throws
        // SecurityException without the phone-state permission, and parseConfig lets that reach
        // the caller.
        if (versionForChecks >= 26) {
            info.put(tag, Build.getSerial());
        }
        return true;
    }

    private static String decodeString(String encoded) {
        // Each char is XORed with one of four constants chosen by its index modulo 4 and cast back
        // to char, keeping the low 16 bits; index 6, for example, takes the case 2 constant.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3b072));
                    break;
                case 1:
                    result.append((char) (c ^ 0x584630c9));
                    break;
                case 2:
                    result.append((char) (c ^ 0xe8e2693c));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
