package com.bytedance.sdk.openadsdk.adinfo.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the ad data a page sends (JSON text) into its JSON object. */
public final class AdInfoParser {
    private AdInfoParser() {
    }

    public static JSONObject parseAdInfo(String adData) throws JSONException {
        return new JSONObject(adData);
    }
}
