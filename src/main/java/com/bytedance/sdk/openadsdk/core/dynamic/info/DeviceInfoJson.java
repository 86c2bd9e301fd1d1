/*
 * Builds a JSON object that describes the host device and app from the static DeviceInfo getters
 * and the application context. The three keys from getKeyList are copied into a JSONArray, and
 * that array is stored next to the device values. Every key name comes from the private decode
 * helper.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.device.DeviceInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoJson {

    /**
     * Arrays.asList returns a fixed-size list, so callers may read or iterate it but cannot add or
     * remove entries.
     */
    private List<String> getKeyList() {
        return Arrays.asList(
                decode("").intern(),
                decode("").intern(),
                decode("").intern()
        );
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // The array is filled before the try block, so it is complete even if a later put throws.
        JSONArray keyList = new JSONArray();

        for (String key : getKeyList()) {
            keyList.put(key);
        }

        // The puts run in order, and any exception silently ends the sequence. If the device-id
        // lookup fails, the returned object still holds the six values and the key array put
        // before it.
        try {
            json.put(decode("").intern(), DeviceInfo.getOs());
            json.put(decode("").intern(), DeviceInfo.getOsVersion());
            json.put(decode("").intern(), DeviceInfo.getSdkVersion());
            json.put(decode("").intern(), DeviceInfo.getAppName());
            json.put(decode("").intern(), DeviceInfo.getAppVersion());
            json.put(decode("").intern(), DeviceInfo.getAppBuildVersion());
            json.put(decode("").intern(), keyList);
            // This is the only value that needs a Context, which is fetched from
            // AppContextProvider at call time.
            json.put(decode("").intern(), DeviceInfo.getDeviceId(AppContextProvider.getContext()));
        } catch (Exception ignored) {

        }
        return json;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Uses the same position-modulo-4 scheme as the other helpers but with this file's
        // constants. For example, position 1 keeps 0xb36a out of 0x5a08b36a, because the char cast
        // drops the upper bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x55ac9));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x5a08b36a));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0x9ebc681f));
                    break;
                default:
                    builder.append((char) ~chars[index]);
                    break;
            }
        }
        return builder.toString();
    }
}
