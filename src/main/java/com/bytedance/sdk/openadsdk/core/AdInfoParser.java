package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.MediaInfo;

import org.json.JSONObject;

/**
 * Builds an ad (AdMaterial) from the ad server's ad JSON: its id, title, interaction type (how a click acts: 2/3 landing
 * page, 4 download, 5 deeplink), landing page, deeplink, a download ad's app name, download URL and package, and its
 * media: a video and/or a playable zip.
 */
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
        ad.setSlotType(json.optInt("interaction_type"));
        ad.setLandingUrl(json.optString("landing_url", null));
        ad.setDpLink(json.optString("deep_link", null));
        ad.setAppName(json.optString("app_name", null));
        ad.setLink(json.optString("download_url", null));
        if (json.has("package_name")) {
            AdMaterial.AppDetail app = new AdMaterial.AppDetail();
            app.setPkgName(json.optString("package_name"));
            ad.setAppDetail(app);
        }
        if (json.has("video_url") || json.has("playable_url")) {
            MediaInfo media = new MediaInfo();
            media.setMediaUrl(json.optString("video_url", null));
            media.setDownloadUrl(json.optString("playable_url", null));
            media.setDuration(json.optDouble("video_duration"));
            ad.setHighlight(media);
        }
        return ad;
    }
}
