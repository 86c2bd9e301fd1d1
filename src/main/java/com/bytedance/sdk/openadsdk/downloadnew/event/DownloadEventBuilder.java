/*
 * Holds a tag, label, ad material and extra JSON for a download event, and converts them to and
 * from a flat JSONObject. Each setter returns the same instance so calls can chain, which fromJson
 * uses to rebuild an instance from parsed values. toJson catches every error and returns whatever
 * keys were written before it, so its result is never null.
 */
package com.bytedance.sdk.openadsdk.downloadnew.event;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

import org.json.JSONObject;

public class DownloadEventBuilder {

    public String tag;

    public String label;

    public AdMaterial adInfo;

    public JSONObject extraJson;

    public static DownloadEventBuilder create() {
        return new DownloadEventBuilder();
    }

    public DownloadEventBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public DownloadEventBuilder setAdInfo(AdMaterial ad) {
        this.adInfo = ad;
        return this;
    }

    public DownloadEventBuilder setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
        return this;
    }

    @NonNull
    public JSONObject toJson() {
        // JSONObject.put with a null value removes the key, so a null tag or label is absent from
        // the output rather than stored as null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(decodeString("").intern(), tag);
            jsonObj.put(decodeString("").intern(), label);
            // Extra JSON and ad material are written only when present, and the ad material is
            // nested as the object produced by toJsonObject.
            if (extraJson != null) {
                jsonObj.put(decodeString("").intern(), extraJson);
            }

            if (adInfo != null) {
                jsonObj.put(decodeString("").intern(), adInfo.toJsonObject());
            }
        } catch (Exception e) {
            //ignored
        }
        return jsonObj;
    }

    public static DownloadEventBuilder fromJson(JSONObject jsonObj) {
        // Returns null only for null input; any other input yields a builder, possibly with every
        // field null.
        if (jsonObj == null) return null;
        String tag = null;
        String label = null;
        JSONObject extraJson = null;
        AdMaterial adInfo = null;
        try {
            // The null fallback keeps a missing tag or label as null instead of the empty string
            // that plain optString returns.
            tag = jsonObj.optString(decodeString("").intern(), null);
            label = jsonObj.optString(decodeString("").intern(), null);
            extraJson = jsonObj.optJSONObject(decodeString("").intern());
            // If parsing the ad material throws, the tag, label and extra already read are kept
            // and only adInfo stays null.
            adInfo = AdInfoParser.parse(jsonObj.optJSONObject(decodeString("").intern()));
        } catch (Exception e) {
            //ignored
        }

        return DownloadEventBuilder.create()
                .setTag(tag)
                .setLabel(label)
                .setExtraJson(extraJson)
                .setAdInfo(adInfo);
    }

    public DownloadEventBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }
    private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x32181));break;case 1:sb.append((char)(chars[i]^0x580f8dd7));break;case 2:sb.append((char)(chars[i]^0xea537b63));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}
}
