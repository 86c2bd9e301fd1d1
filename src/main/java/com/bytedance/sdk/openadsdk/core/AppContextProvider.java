/*
 * Acts as a process-wide registry for the ad SDK's context and background parts. Some parts are
 * built lazily on first access, using double-checked locking on the class lock. Others are handed
 * in through setters and read back as they are, null until set. init(Context) has to come before
 * getUrlPrefetchCache, because the sender is built with whatever context is stored at that moment.
 * resumeServices resumes whatever is registered at the time it is called.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache4.EventSender;
import com.bytedance.sdk.openadsdk.cache4.LocalEventSender;
import com.bytedance.sdk.openadsdk.cache4.SqlCacheStore;
import com.bytedance.sdk.openadsdk.core.applist.Callback;
import com.bytedance.sdk.openadsdk.core.applist.SettingsManager;

/** Holds the ad SDK's context and its background parts. */
public final class AppContextProvider {
    /**
     * Holds the application context once init(Context) has run. Every context getter returns null
     * before that.
     */
    private static volatile Context context;
    /**
     * Each service slot stays null until its setter runs. The fields are volatile so a service set
     * on one thread is seen by readers on other threads.
     */
    private static volatile SdkService eventManager;
    private static volatile SdkService statsManager;
    private static volatile SdkService logManager;
    private static volatile SdkService taskManager;
    private static volatile CrashControl crashReporter;
    private static volatile CacheProvider<CacheEntry> cacheProvider;
    private static volatile EventSender urlSender;
    /**
     * Built eagerly when the class loads, so getStatsReporter never returns null.
     */
    private static final StatsUploader statsReporter = new StatsUploader();

    private AppContextProvider() {
    }

    public static void init(Context ctx) {
        // Storing the application context instead of the passed one keeps a short-lived context
        // such as an Activity from being held for the life of the process. ctx must not be null.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    /** Makes the parts that need no context: the event uploader. */
    public static void init() {
        getCacheProvider();
    }

    /** The uploader of stored ad events (the ad server's log endpoint). */
    public static CacheProvider<CacheEntry> getCacheProvider() {
        // The outer check skips the lock once the uploader exists. The inner check stops two
        // threads that both saw null from each building an uploader.
        if (cacheProvider == null) {
            synchronized (AppContextProvider.class) {
                if (cacheProvider == null) {
                    cacheProvider = new LogUploader();
                }
            }
        }
        return cacheProvider;
    }

    public static CacheProvider<CacheEntry> getHandler() {
        return getCacheProvider();
    }

    public static StatsUploader getStatsReporter() {
        return statsReporter;
    }

    /** The sender of the ads' tracking URLs. */
    public static EventSender getUrlPrefetchCache() {
        if (urlSender == null) {
            synchronized (AppContextProvider.class) {
                if (urlSender == null) {
                    // Uses the context as it stands right now. The sender is never replaced once
                    // built, so a call before init(Context) keeps a sender built with a null
                    // context.
                    urlSender = new LocalEventSender(context, new SqlCacheStore(context));
                }
            }
        }
        return urlSender;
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
        // The array is rebuilt from the current field values on each call. Slots that are still
        // null are skipped.
        for (SdkService s : new SdkService[]{eventManager, statsManager, logManager, taskManager}) {
            if (s != null) {
                s.resume();
            }
        }
        // The crash reporter is switched back on only after all the services have been resumed.
        if (crashReporter != null) {
            crashReporter.enable();
        }
    }

    private static final TemplateConfigManager configManager = new TemplateConfigManager();

    /** The SDK's context (its caches' dirs). */
    public static Context getInstance() {
        return context;
    }

    public static TemplateConfigManager getConfigManager() {
        return configManager;
    }

    /** The SDK's settings: null until getSettingsManager() has made them. */
    public static SdkSettings getSettings() {
        // Returns the field without creating it. CoreManager relies on that null to tell the first
        // start apart from later ones.
        return settingsManager;
    }

    private static volatile SettingsManager settingsManager;

    /** The SDK's settings, made once. */
    public static SettingsManager getSettingsManager() {
        if (settingsManager == null) {
            synchronized (AppContextProvider.class) {
                if (settingsManager == null) {
                    settingsManager = new SettingsManager();
                }
            }
        }
        return settingsManager;
    }

    /** Who takes the fetched settings when the loader is given no one: the settings. */
    public static Callback getDefaultCallback() {
        // Returns the same object as getSettingsManager, so this call also creates the settings if
        // they don't exist yet.
        return getSettingsManager();
    }
}
