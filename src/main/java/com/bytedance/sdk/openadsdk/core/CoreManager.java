package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import app.net.listener.ConfigManager;
import app.net.listener.NetworkGuard;
import app.net.util.ProcessUtils;
import app.report.DeviceInfoReporter;

import com.bytedance.sdk.adnet.a;
import com.bytedance.sdk.openadsdk.core.widget.webview.WebViewManager;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

/** The ad SDK's state and its start. */
public class CoreManager {
    private static volatile boolean initialized;
    private static final CoreManager instance = new CoreManager();

    public static CoreManager getInstance() {
        return instance;
    }

    /** Starts the ad SDK: context, network stack and its remote net config. */
    public static synchronized void init(Context context, String appId) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();
        AppContextProvider.init(app);
        a.a(new SdkNetParams(app, appId));
        NetworkGuard.getInstance().setConfigManager(new ConfigManager(app, ProcessUtils.isMainProcess(app)));
        DeviceInfoReporter.getInstance(app).refreshAsync(true);
        WebViewManager.getInstance().init();
        Logger.info(Logger.TAG, "ad SDK started: app id " + appId + ", server " + System.getProperty(SdkNetParams.SERVER_PROPERTY));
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
}
