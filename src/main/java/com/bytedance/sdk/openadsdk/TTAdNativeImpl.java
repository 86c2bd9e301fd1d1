package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.cache.ResourceCache;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.interaction.ExpressInteractionAd;
import com.bytedance.sdk.openadsdk.core.interaction.ExpressVideoInteractionAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Requests ads from the ad server on a worker thread and answers on the main thread. */
class TTAdNativeImpl implements TTAdNative {
    static final int ERROR_NETWORK = -2;
    static final int ERROR_PARSE = -1;

    private final Context context;
    private final String appId;
    private final String serverUrl;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNativeImpl(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        new Thread(() -> {
            try {
                JSONObject ad = request("splash", adSlot, timeout);
                main.post(() -> listener.onSplashAdLoad(new SplashAdImpl(context, ad)));
            } catch (SocketTimeoutException e) {
                main.post(listener::onTimeout);
            } catch (AdError e) {
                main.post(() -> listener.onError(e.code, e.getMessage()));
            } catch (Exception e) {
                main.post(() -> listener.onError(ERROR_NETWORK, String.valueOf(e)));
            }
        }).start();
    }

    @Override
    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        new Thread(() -> {
            try {
                AdMaterial ad = AdInfoParser.parse(request("interaction", adSlot, 5000));
                if (ad.getHighlight() != null && !TextUtils.isEmpty(ad.getHighlight().getDownloadUrl())) {
                    ResourceCache.getInstance().preload(ad, null); // the ad's playable zip
                }
                boolean video = ad.getHighlight() != null && !TextUtils.isEmpty(ad.getHighlight().getMediaUrl());
                main.post(() -> {
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    ads.add(video ? new ExpressVideoInteractionAd(context, ad, adSlot) : new ExpressInteractionAd(context, ad, adSlot));
                    listener.onNativeExpressAdLoad(ads);
                });
            } catch (AdError e) {
                main.post(() -> listener.onError(e.code, e.getMessage()));
            } catch (Exception e) {
                main.post(() -> listener.onError(ERROR_NETWORK, String.valueOf(e)));
            }
        }).start();
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        new Thread(() -> {
            try {
                JSONObject ad = request("reward", adSlot, 5000);
                main.post(() -> listener.onRewardVideoAdLoad(new RewardVideoAdImpl(ad, adSlot)));
            } catch (AdError e) {
                main.post(() -> listener.onError(e.code, e.getMessage()));
            } catch (Exception e) {
                main.post(() -> listener.onError(ERROR_NETWORK, String.valueOf(e)));
            }
        }).start();
    }

    /** GET {server}/api/ad: answers {"code":0,"ads":[...]} or an error code and message. */
    private JSONObject request(String type, AdSlot slot, int timeout) throws Exception {
        URL url = new URL(serverUrl + "/api/ad?app_id=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                + "&code_id=" + URLEncoder.encode(String.valueOf(slot.getCodeId()), "UTF-8") + "&type=" + type
                + "&deep_link=" + slot.isSupportDeepLink() + "&width=" + slot.getImgAcceptedWidth() + "&height=" + slot.getImgAcceptedHeight());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new AdError(status, "http " + status);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JSONObject json;
        try {
            json = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            throw new AdError(ERROR_PARSE, "bad response");
        }
        int code = json.optInt("code", ERROR_PARSE);
        JSONArray ads = json.optJSONArray("ads");
        if (code != 0 || ads == null || ads.length() == 0) {
            throw new AdError(code == 0 ? 20001 : code, json.optString("message", "no ad"));
        }
        return ads.getJSONObject(0);
    }

    static class AdError extends Exception {
        final int code;

        AdError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
