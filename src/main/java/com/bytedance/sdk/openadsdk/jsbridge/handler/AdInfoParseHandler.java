/*
 * Parses an ad description string taken from the incoming JSON and returns the parsed object to
 * the bridge caller. parse is static and does all the work, and invoke only delegates to it. Null
 * or empty input gets a status object built by putStatus. Any throwable during parsing yields an
 * empty JSONObject.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.adinfo.parser.AdInfoParser;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeContext;
import com.bytedance.sdk.openadsdk.jsbridge.HandlerRegistry;
import com.bytedance.sdk.openadsdk.jsbridge.SyncHandler;
import com.bytedance.sdk.openadsdk.utils.Logger;

import org.json.JSONObject;

public class AdInfoParseHandler extends SyncHandler<JSONObject, JSONObject> {

    /**
     * One instance serves every call. The class has no fields, so sharing it carries no per-call
     * state.
     */
    public static void register(HandlerRegistry registry) {
        AdInfoParseHandler factory = new AdInfoParseHandler();
        registry.registerSync(decodeString(""

        ).intern(), factory);
    }

    @Nullable
    @Override
    public JSONObject invoke(@NonNull JSONObject data, @NonNull BridgeContext bridgeContext) throws Exception {
        // The bridge context is not used; the result depends only on data.
        return parse(data);
    }

    public static JSONObject parse(JSONObject data) {
        String TAG = decodeString("").intern();
        JSONObject result = new JSONObject();
        // For null input, result is filled with status 1, code 1 and adStatus 1 plus a message.
        if (null == data) {
            putStatus(result, 1, decodeString("").intern(), 1, 1);
            return result;
        }
        try {
            JSONObject adinfo = null;

            // optString returns an empty string for a missing key, so an absent key and an empty
            // value both take the next early return.
            String adData = data.optString(decodeString("").intern());
            if (TextUtils.isEmpty(adData)) {
                putStatus(result, 1, decodeString("").intern(), 1, 1);
                return result;
            }

            Logger.debug(TAG, decodeString("").intern() + adData);
            adinfo = AdInfoParser.parseAdInfo(adData);

            Logger.debug(TAG, decodeString("").intern() + adinfo.toString());
            // On success the parser's object is returned instead of result, so this path carries
            // no status fields.
            return adinfo;
        } catch (Throwable e) {
            // Any parse failure falls back to the empty result.
        }
        // Reached only after a throwable. result is still empty here, because putStatus runs only
        // on the early-return paths.
        return result;
    }

    /**
     * Writes four keys in order. A failing put is logged with message and leaves any keys already
     * written in place. A null target is ignored.
     */
    private static void putStatus(JSONObject data, int status, String message, int code, int adStatus) {
        if (null == data) {
            return;
        }
        try {
            data.put(decodeString("").intern(), status);
            data.put(decodeString("").intern(), message);
            data.put(decodeString("").intern(), code);
            data.put(decodeString("").intern(), adStatus);
        } catch (Exception e) {
            Logger.debug(decodeString("").intern(), message);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String encryptedString){
        // Same positional scheme as the other decoders in these handlers, with this class's own
        // XOR constants.
        StringBuilder sb = new StringBuilder();
        char[] charArray = encryptedString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x315ad));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x580e305f));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe8accd82));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
