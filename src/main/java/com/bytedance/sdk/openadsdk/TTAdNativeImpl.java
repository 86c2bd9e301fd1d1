/*
 * Loads ads in three shapes from one HTTP endpoint. Each load method wraps a request in a job that
 * load runs on a new thread, and the job returns a Runnable that builds the ad object and calls
 * the listener on the main thread. request builds the GET URL from the app id and slot, checks the
 * server's code and returns the first ad, while fetch does the HTTP GET and the JSON parse.
 * Failures become AdError with a server, HTTP or parse code, and any other exception becomes
 * ERROR_NETWORK.
 */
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
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

/** Requests ads from the ad server on a worker thread and answers on the main thread. */
public class TTAdNativeImpl implements TTAdNative {
    /**
     * Client-side codes; a server code or HTTP status is passed on unchanged instead.
     */
    static final int ERROR_NETWORK = -2;
    static final int ERROR_PARSE = -1;

    private final Context context;
    private final String appId;
    private final String serverUrl;
    /**
     * Every listener callback goes through this handler, so callers get results on the main thread
     * whichever thread started the load.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNativeImpl(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        load(() -> {
            try {
                JSONObject ad = request("splash", adSlot, timeout);
                // The splash view is created inside the posted Runnable, so it is built on the
                // main thread.
                return () -> listener.onSplashAdLoad(new SplashAdImpl(context, ad));
            } catch (SocketTimeoutException e) {
                // Only a socket timeout, on connect or read past timeout ms, becomes onTimeout;
                // any other failure goes to onError.
                return listener::onTimeout;
            }
        }, listener::onError);
    }

    @Override
    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        load(() -> {
            // Parsing and the preload run on the worker thread; the view-making ad objects are
            // built later on the main thread.
            AdMaterial ad = AdInfoParser.parse(request("interaction", adSlot, 5000));
            // A highlight with a download URL starts a preload of that resource before the ad is
            // handed out.
            if (ad.getHighlight() != null && !TextUtils.isEmpty(ad.getHighlight().getDownloadUrl())) {
                ResourceCache.getInstance().preload(ad, null); // the ad's playable zip
            }
            // An ad whose highlight has a media URL becomes the video variant; otherwise it
            // becomes the plain express ad.
            boolean video = ad.getHighlight() != null && !TextUtils.isEmpty(ad.getHighlight().getMediaUrl());
            return () -> {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                ads.add(video ? new ExpressVideoInteractionAd(context, ad, adSlot) : new ExpressInteractionAd(context, ad, adSlot));
                listener.onNativeExpressAdLoad(ads);
            };
        }, listener::onError);
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        load(() -> {
            // Uses a fixed 5000 ms timeout, like the interaction load.
            JSONObject ad = request("reward", adSlot, 5000);
            return () -> listener.onRewardVideoAdLoad(new RewardVideoAdImpl(ad, adSlot));
        }, listener::onError);
    }

    /** Runs a load on a worker thread; what it hands back, or its error code and message, goes on on the main thread. */
    private void load(Callable<Runnable> job, BiConsumer<Integer, String> onError) {
        // Each load gets its own thread; nothing limits how many run at once.
        new Thread(() -> {
            try {
                // Only job.call() is inside the try. The returned Runnable runs later on the main
                // thread, so an exception from a listener there is not turned into onError.
                main.post(job.call());
            } catch (AdError e) {
                // Server, HTTP and parse errors keep their own code and message.
                main.post(() -> onError.accept(e.code, e.getMessage()));
            } catch (Exception e) {
                // Everything else, such as an IOException, reports ERROR_NETWORK with the
                // exception's text as the message.
                main.post(() -> onError.accept(ERROR_NETWORK, String.valueOf(e)));
            }
        }).start();
    }

    /** GET {server}/api/ad: answers {"code":0,"ads":[...]} or an error code and message. */
    private JSONObject request(String type, AdSlot slot, int timeout) throws Exception {
        // With app id "5001", code id "887", type "splash" and a default slot, this asks
        // {server}/api/ad?app_id=5001&code_id=887&type=splash&deep_link=false&width=0&height=0.
        // Both ids are URL-encoded, and a null id is sent as "null".
        JSONObject json = fetch(serverUrl + "/api/ad?app_id=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                + "&code_id=" + URLEncoder.encode(String.valueOf(slot.getCodeId()), "UTF-8") + "&type=" + type
                + "&deep_link=" + slot.isSupportDeepLink() + "&width=" + slot.getImgAcceptedWidth() + "&height=" + slot.getImgAcceptedHeight(), timeout);
        // A missing or non-numeric code counts as ERROR_PARSE, so such an answer fails below.
        int code = json.optInt("code", ERROR_PARSE);
        JSONArray ads = json.optJSONArray("ads");
        if (code != 0 || ads == null || ads.length() == 0) {
            // A server error keeps its code: {"code":40001,"message":"bad slot"} gives
            // AdError(40001, "bad slot"). Code 0 with no ads becomes 20001, with message "no ad"
            // unless the server sent one.
            throw new AdError(code == 0 ? 20001 : code, json.optString("message", "no ad"));
        }
        // Only the first ad is used, even when the server returns more.
        return ads.getJSONObject(0);
    }

    /** GET of an ad server URL (timeout 0: none): its JSON answer; an AdError on an HTTP error or a body that isn't JSON. */
    public static JSONObject fetch(String url, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are in milliseconds; 0 means waiting without limit.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // This call sends the request; connect failures and timeouts are thrown from here as
        // IOExceptions.
        int status = connection.getResponseCode();
        // Any status other than 200, including other 2xx codes, fails with the status as its error
        // code.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new AdError(status, "http " + status);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        try {
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            // Any body that is not a JSON object, including an empty one, fails with ERROR_PARSE.
            throw new AdError(ERROR_PARSE, "bad response");
        }
    }

    static class AdError extends Exception {
        /**
         * A server code, an HTTP status or ERROR_PARSE; load hands it to the listener's onError.
         */
        final int code;

        AdError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
