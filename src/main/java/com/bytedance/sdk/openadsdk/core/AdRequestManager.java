package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNativeImpl;
import com.bytedance.sdk.openadsdk.callback.AdRequestCallback;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The ad page's side of the SDK: the page's ad list requests go to the ad server (setting ttad.server.url). */
public class AdRequestManager {

    /** A page's call of an SDK action. */
    public static class AdRequestParams {
        public String method;
        public String name;
        public JSONObject data;
    }

    /** Runs the page's action; the manager has none but the ad list (loadAds), so every action is answered as unknown. */
    public JSONObject callMethod(AdRequestParams params, int version) throws Exception {
        return new JSONObject().put("code", -1).put("message", "unknown action " + params.name);
    }

    /** GET {server}/api/ad with the page's fields as the query; the ads come back parsed, off the caller's thread. */
    public void loadAds(final JSONObject data, final AdRequestCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<AdMaterial> ads = null;
                try {
                    ads = request(data);
                } catch (Exception e) {
                    Logger.error(Logger.TAG, "ad list: " + e);
                }
                callback.onResult(ads != null, ads);
            }
        });
    }

    private static List<AdMaterial> request(JSONObject data) throws Exception {
        StringBuilder url = new StringBuilder(TTAdManager.serverUrl()).append("/api/ad?");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(data.optString(key), "UTF-8")).append(keys.hasNext() ? "&" : "");
        }
        JSONObject json = TTAdNativeImpl.fetch(url.toString(), 0);
        JSONArray array = json.optJSONArray("ads");
        if (json.optInt("code", -1) != 0 || array == null) {
            return null;
        }
        List<AdMaterial> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ads.add(AdInfoParser.parse(array.getJSONObject(i)));
        }
        return ads;
    }

    public static JSONArray toJsonArray(List<AdMaterial> ads) {
        JSONArray array = new JSONArray();
        for (AdMaterial ad : ads) {
            array.put(ad.toJsonObject());
        }
        return array;
    }
}
