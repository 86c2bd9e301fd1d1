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
        JSONObject video = json.optJSONObject("video");
        if (video != null) {
            MediaInfo media = new MediaInfo();
            media.setMediaUrl(video.optString("url", null));
            media.setDuration(video.optDouble("duration"));
            media.setWidth(video.optInt("width"));
            media.setHeight(video.optInt("height"));
            ad.setHighlight(media);
        }
        return ad;
    }
}
