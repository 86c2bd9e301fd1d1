/*
 * Holds the ad state in static fields that every caller shares. init resets that state and starts
 * a thread running a ConfigFetcher with the user name, callback and app. applyConfig turns the
 * server's JSON into adConfig, and initAdSdk starts the SDK with the configured app id. A splash
 * asked for before the config exists is either parked in initParams or, once configFailed is set,
 * finished at once as a failure; with a config, startSplash picks a loader by splashType and posts
 * it to the container. Splash results reach the caller through mainHandler, and loadInsertAd needs
 * both adConfig and ttAdManager.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;

import org.json.JSONObject;

/** The app's ad glue: config fetch, the ad SDKs' init, the splash with its fallbacks and the interstitial. */
public final class AdHelper {
    public static Application application;
    public static TTAdManager ttAdManager;
    public static Handler mainHandler;
    public static AdConfig adConfig;
    /** the config forbids falling back to the other network */
    public static boolean fallbackDisabled;
    /** the config fetch failed: a splash asked for now finishes at once */
    public static boolean configFailed;
    public static boolean splashRequesting;
    public static float density;
    /** a splash asked for before the config came */
    public static InitParams initParams;

    /** Logs the start's result. */
    public static final InitCallback LOG_INIT = new InitCallback() {
        @Override
        public void onSuccess() {
            Log.i("fumiad", "初始化成功");
        }

        @Override
        public void onError(String msg) {
            Log.e("fumiad", msg);
        }
    };

    private AdHelper() {
    }

    /** Fetches the ad config on a worker thread; then the ad SDKs start on the main thread. */
    public static void init(Application app, String userName, InitCallback callback) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
        density = app.getResources().getDisplayMetrics().density;
        // Clears what an earlier init left, so a repeated init starts with no old config, SDK
        // manager or parked splash.
        ttAdManager = null;
        adConfig = null;
        configFailed = false;
        initParams = null;
        new Thread(new ConfigFetcher(userName, callback, app)).start();
    }

    public static void applyConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            // Only code 0 installs a config; any other code leaves adConfig as it was, which is
            // null right after init, so startSplash keeps parking requests. A data object without
            // "fallback" counts as 1, so falling back stays allowed.
            if (config.optInt("code") == 0) {
                adConfig = new AdConfig(config.getJSONObject("data"));
                fallbackDisabled = !adConfig.fallback();
            }
        } catch (Exception e) {
            Log.e("fumiad", "配置解析错误" + describe(e));
        }
    }

    /**
     * Reports an error when applyConfig produced no config; when there is one, nothing is called
     * here.
     */
    public static void onConfigReady(InitCallback callback) {
        if (adConfig == null) {
            callback.onError("配置解析错误");
        }
    }

    public static void initAdSdk(Application app, InitCallback callback) {
        // Without a config there is no app id, so the SDK stays unstarted and ttAdManager stays
        // null, which makes loadInsertAd report an error.
        if (adConfig == null) {
            return;
        }
        com.bytedance.sdk.openadsdk.core.CoreManager.init(app, adConfig.csjAppId());
        ttAdManager = new TTAdManager(adConfig.csjAppId());
    }

    public static void setConfigFallback(boolean failed) {
        configFailed = failed;
    }

    public static void setSplashRequesting(boolean requesting) {
        splashRequesting = requesting;
    }

    public static void startSplash(Activity activity, ViewGroup container, SplashCallback callback) {
        if (adConfig == null) {
            // Before any config: after a failed fetch the splash finishes at once as a failure;
            // otherwise the request is parked, and a later call replaces an earlier one.
            if (configFailed) {
                notifySplash(callback, false, "初始化失败");
            } else {
                initParams = new InitParams(activity, container, callback);
            }
            return;
        }
        // A parked request stops being pending once a splash is really started.
        if (initParams != null) {
            initParams.pending = false;
        }
        // splashType defaults to SPLASH_GDT, and any value other than 2 or 3 (for example 0 or 7)
        // also goes to the GDT loader. The first attempt always allows fallback.
        switch (adConfig.splashType()) {
            case AdConfig.SPLASH_CSJ:
                loadCsjSplash(activity, container, true, callback);
                break;
            case AdConfig.SPLASH_GDT_NATIVE:
                loadGdtNativeSplash(activity, container, true, callback);
                break;
            default:
                loadGdtSplash(activity, container, true, callback);
        }
    }

    public static void notifySplash(SplashCallback callback, boolean success, String msg) {
        // The post makes onFinish run on the main thread after the current call returns, even when
        // it is called from another thread.
        mainHandler.post(() -> callback.onFinish(success, msg));
    }

    public static String describe(Exception e) {
        // Gives, for example, ":java.lang.NullPointerException", ready to append to a log message.
        return ":" + e;
    }

    public static boolean isIdEmpty(String id) {
        return id == null || id.isEmpty();
    }

    /** an id the config leaves empty or sets to "0" */
    public static boolean isIdDisabled(String id) {
        // isIdDisabled is true for null, "" and "0", but false for " 0".
        return isIdEmpty(id) || "0".equals(id);
    }

    // the loaders read the container's size: the container runs them once it is laid out
    public static void loadGdtSplash(Activity activity, ViewGroup container, boolean fallbackAllowed, SplashCallback callback) {
        container.post(new GdtSplashLoader(fallbackAllowed, activity, container, callback));
    }

    public static void loadCsjSplash(Activity activity, ViewGroup container, boolean fallbackAllowed, SplashCallback callback) {
        container.post(new CsjSplashLoader(container, activity, fallbackAllowed, callback));
    }

    public static void loadGdtNativeSplash(Activity activity, ViewGroup container, boolean fallbackAllowed, SplashCallback callback) {
        container.post(new GdtNativeSplashLoader(container, activity, callback, fallbackAllowed));
    }

    /** Loads the interstitial (width and height in dp) and shows it over the activity once rendered. */
    public static void loadInsertAd(Activity activity, boolean fallbackAllowed, float width, float height, InsertCallback callback) {
        // If either the config or the SDK manager is missing, onError is called at once and
        // nothing is loaded.
        if (adConfig == null || ttAdManager == null) {
            callback.onError("csjInsert未初始化");
            return;
        }
        // The dp width and height become the accepted express view size; InsertAdLoader gets the
        // same values together with the fallback flag.
        ttAdManager.createAdNative(activity).loadInteractionExpressAd(new AdSlot.Builder()
                .setCodeId(adConfig.csjInsertId())
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height)
                .build(), new InsertAdLoader(fallbackAllowed, activity, width, height, callback));
    }

    /**
     * A splash request kept until the config arrives: pending starts true and startSplash sets it
     * to false.
     */
    public static class InitParams {
        public boolean pending = true;
        public final Activity activity;
        public final ViewGroup container;
        public final SplashCallback callback;

        public InitParams(Activity activity, ViewGroup container, SplashCallback callback) {
            this.activity = activity;
            this.container = container;
            this.callback = callback;
        }
    }
}
