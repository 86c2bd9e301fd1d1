package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

/** Holds the ad SDK's context and its background parts. */
public final class AppContextProvider {
    private static volatile Context context;
    private static volatile SdkService eventManager;
    private static volatile SdkService statsManager;
    private static volatile SdkService logManager;
    private static volatile SdkService taskManager;
    private static volatile CrashControl crashReporter;

    private AppContextProvider() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static SdkService getEventManager() {
        return eventManager;
    }

    public static void setEventManager(SdkService service) {
        eventManager = service;
    }

    public static SdkService getStatsManager() {
        return statsManager;
    }

    public static void setStatsManager(SdkService service) {
        statsManager = service;
    }

    public static SdkService getLogManager() {
        return logManager;
    }

    public static void setLogManager(SdkService service) {
        logManager = service;
    }

    public static SdkService getTaskManager() {
        return taskManager;
    }

    public static void setTaskManager(SdkService service) {
        taskManager = service;
    }

    public static CrashControl getCrashReporter() {
        return crashReporter;
    }

    public static void setCrashReporter(CrashControl control) {
        crashReporter = control;
    }

    /** Resumes what a pause stopped. */
    public static void resumeServices() {
        for (SdkService s : new SdkService[]{eventManager, statsManager, logManager, taskManager}) {
            if (s != null) {
                s.resume();
            }
        }
        if (crashReporter != null) {
            crashReporter.enable();
        }
    }

    private static final TemplateConfigManager configManager = new TemplateConfigManager();
    private static volatile SdkSettings settings;

    /** The SDK's context (its caches' dirs). */
    public static Context getInstance() {
        return context;
    }

    public static TemplateConfigManager getConfigManager() {
        return configManager;
    }

    public static SdkSettings getSettings() {
        return settings;
    }

    public static void setSettings(SdkSettings sdkSettings) {
        settings = sdkSettings;
    }
}
