package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.MediaInfo;

import org.json.JSONObject;

/** Builds an ad (AdMaterial) from the ad server's ad JSON (its id, title, interaction type and video). */
public final class AdInfoParser {
    private AdInfoParser() {
    }

    public static AdMaterial parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdMaterial ad = new AdMaterial();
        ad.setAdId(json.optString("id", null));
        ad.setUniqueKey(json.optString("id", null));
        ad.setAdTitle(json.optString("title", null));
        ad.setActionType(json.optInt("interaction_type"));
        if (json.has("video_url")) {
            MediaInfo media = new MediaInfo();
            media.setMediaUrl(json.optString("video_url", null));
            media.setDuration(json.optDouble("video_duration"));
            ad.setHighlight(media);
        }
        return ad;
    }
}
