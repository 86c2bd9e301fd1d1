package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import app.net.listener.ConfigManager;
import app.net.listener.NetworkGuard;
import app.net.util.ProcessUtils;
import app.report.DeviceInfoReporter;

import com.bytedance.sdk.adnet.NetGlobals;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.bytedance.sdk.openadsdk.core.widget.webview.WebViewManager;
import com.bytedance.sdk.openadsdk.cache.AdLoadThread;
import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.CacheWorker;
import com.bytedance.sdk.openadsdk.cache.DatabaseCacheStore;
import com.bytedance.sdk.openadsdk.cache5.CacheStrategy;
import com.bytedance.sdk.openadsdk.cache5.FileCleaner;
import com.bytedance.sdk.openadsdk.core.applist.ConfigLoader;
import com.bytedance.sdk.openadsdk.core.applist.SdkStateManager;
import com.bytedance.sdk.openadsdk.core.applist.SettingsManager;
import com.bytedance.sdk.openadsdk.core.cache.ResourceCache;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.multipro.cache.SharedPrefs;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.ThreadScheduler;

/** The ad SDK's state and its start. */
public class CoreManager {
    private static volatile boolean initialized;
    private static final CoreManager instance = new CoreManager();
    private volatile TTCustomController customController;
    private volatile TTDownloadEventLogger downloadEventLogger;
    private ThreadScheduler scheduler;

    public static CoreManager getInstance() {
        return instance;
    }

    /** Runs the download confirmations one at a time. */
    public synchronized ThreadScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new ThreadScheduler();
        }
        return scheduler;
    }

    /** The host app's logger of download events; null when the app set none. */
    public TTDownloadEventLogger getDownloadEventLogger() {
        return downloadEventLogger;
    }

    /** What the host app lets the SDK use; null when the app set no limits. */
    public TTCustomController getCustomController() {
        return customController;
    }

    /** This install's id, made once and kept in the SDK's preferences. */
    public String getInstallId() {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return null;
        }
        PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = AppUtils.generateId();
            prefs.putString("install_id", id);
        }
        return id;
    }

    /** Starts the ad SDK: context, network stack and its remote net config. */
    public static synchronized void init(Context context, String appId) {
        startEvents(context.getApplicationContext());
        startSettings(appId);
        if (initialized) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();
        AppContextProvider.init(app);
        SharedPrefs.init(app);
        NetGlobals.setParams(new SdkNetParams(app, appId));
        NetworkGuard.getInstance().setConfigManager(new ConfigManager(app, ProcessUtils.isMainProcess(app)));
        DeviceInfoReporter.getInstance(app).refreshAsync(true);
        WebViewManager.getInstance().init();
        ResourceCache.getInstance().loadExistingEntries();
        GeckoClient.checkPackages(app);
        Logger.info(Logger.TAG, "ad SDK started: app id " + appId + ", server " + System.getProperty(SdkNetParams.SERVER_PROPERTY));
    }

    /** The ad event store and its batch upload to the ad server, when none runs. */
    private static void startEvents(Context app) {
        if (AppContextProvider.getEventManager() != null) {
            return;
        }
        AppContextProvider.init(app);
        CacheWorker<CacheEntry> events = new CacheWorker<>(new DatabaseCacheStore(app), AppContextProvider.getCacheProvider(),
                AdLoadThread.LoadConfig.defaultConfig(), SdkStateManager::isActive);
        events.start();
        AppContextProvider.setEventManager(events);
    }

    /** The SDK has been started. */
    public boolean isEnabled() {
        return initialized;
    }

    /** Debug mode follows the SDK log switch. */
    public boolean isDebug() {
        return Logger.isDebug();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private final String sessionId = AppUtils.generateId();

    /** This run's session id. */
    public String getSessionId() {
        return sessionId;
    }

    private volatile String userId;

    /** The app id the host started the SDK with: the settings server knows the app by it. */
    public String getUserId() {
        return userId;
    }

    /** The SDK settings: the stored ones at the first start, then a fetch from the ad server once the app id is known. */
    private static void startSettings(String appId) {
        if (appId != null && !appId.isEmpty()) {
            instance.userId = appId;
        }
        boolean fresh = AppContextProvider.getSettings() == null;
        SettingsManager settings = AppContextProvider.getSettingsManager();
        if (fresh) {
            try {
                settings.onExecute();
            } catch (Throwable t) {
                Logger.error(Logger.TAG, "stored settings: " + t);
            }
        }
        ConfigLoader.getInstance(settings).refreshIfStale();
    }

    private final CacheStrategy cache = new FileCleaner();

    /** The SDK's file cache rule: after a save, the folder is trimmed (FileCleaner's default size). */
    public CacheStrategy getCache() {
        return cache;
    }
}
