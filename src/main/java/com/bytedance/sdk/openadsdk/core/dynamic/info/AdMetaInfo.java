/*
 * Copies three app fields from an AdMaterial when the object is built, and later writes them out
 * as a JSON object. The constructor reads the material's unique key, and reads the version and
 * developer only when app detail is present. toJson then adds just the non-empty values, each
 * under a key built by the private decode helper.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.utils.AppUtils;

import org.json.JSONObject;

public class AdMetaInfo {

    private String appName;
    private String developerName;
    private String appVersion;

    /**
     * When the material has no app detail, both version and developer stay null, so toJson leaves
     * them out.
     */
    public AdMetaInfo(@NonNull AdMaterial adMaterial) {
        if (adMaterial == null) return;
        appName = adMaterial.getUniqueKey();
        appVersion = adMaterial.getAppDetail() == null ? null : adMaterial.getAppDetail().getAppVersion();
        developerName = adMaterial.getAppDetail() == null ? null : adMaterial.getAppDetail().getDeveloper();
    }
    

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // A null or blank value adds no key. A failing put is swallowed, and the values added
        // before it are still returned.
        try {
            if (!TextUtils.isEmpty(appName)) {
                json.put(decode("").intern(), appName);
            }
            if (!TextUtils.isEmpty(appVersion)) {
                json.put(decode("").intern(), appVersion);
            }
            if (!TextUtils.isEmpty(developerName)) {
                json.put(decode("").intern(), developerName);
            }

        } catch (Exception ignored) {

        }

        return json;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each char is XORed with a constant chosen by its position modulo 4, and the cast to char
        // keeps only the low 16 bits. For example, position 0 uses 0x5484 out of 0x55484. Position
        // 3 takes the bitwise complement instead.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x55484));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x59fe9ca0));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0x1849bca4));
                    break;
                default:
                    builder.append((char) ~chars[index]);
                    break;
            }
        }
        return builder.toString();
    }
}
