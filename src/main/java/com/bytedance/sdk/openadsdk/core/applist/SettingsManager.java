/*
 * Keeps the SDK's server-delivered settings in memory, loads them from shared preferences and
 * writes them back. onResult takes a fetched JSON response, fills the scalar fields, the per-slot
 * ConfigBuilder map, the domain sets and the trigger list, then calls
 * DownloadHelper.refreshSettings and saveSettings. onExecute restores the same state from storage:
 * the cross-process SharedPrefs store when MultiProcessUtils reports multi-process mode, the
 * SharedPrefsHelper store otherwise. Per-slot getters look a slot id up in slotConfigs and fall
 * back to built-in defaults, several of them through AppContextProvider.getSettingsManager()
 * rather than this instance. The SdkSettings overrides at the end map interface calls onto these
 * same values.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.SdkSettings;
import com.bytedance.sdk.openadsdk.core.config.ReportEvent;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebResourceCache;
import com.bytedance.sdk.openadsdk.multipro.cache.SharedPrefs;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.utils.SharedPrefsHelper;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.downloadnew.download.DownloadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scalar fields are plain, unsynchronized fields written by onResult and onExecute. The domain
 * sets are wrapped with Collections.synchronizedSet, and the trigger list is copy-on-write, so
 * they can be read while a reload runs.
 */
public class SettingsManager implements Callback, SdkSettings {
    /**
     * adLimit, lastSyncId and sequenceNumber come from one nested response object and are
     * persisted; lastSyncId stays -1 until a response or stored value replaces it.
     */
    private int adLimit = 0;
    private int lastSyncId = -1;
    /**
     * Served per-slot settings keyed by ConfigBuilder.url. A plain HashMap, cleared and refilled
     * only when a non-empty slot array arrives, so an empty or missing array keeps the previous
     * entries.
     */
    private Map<String, ConfigBuilder> slotConfigs;
    private Map<String, RequestBuilder> slotStates;
    /**
     * Slot ids added by addBlockedSlot; only defaultSlotSettings reads it, giving such a slot
     * cacheMode 0 when it has no served entry.
     */
    private Set<String> blockedSlots;
    private Set<String> allowedSlots;
    /**
     * Trigger items from the event array. CopyOnWriteArrayList lets getEventConfigs hand out the
     * live list while onResult or parseEventConfigs clears and refills it.
     */
    private List<TriggerItem> eventConfigs;

    /**
     * Hosts as served or stored; getApiHost and getReportHost swap in a fixed fallback when either
     * is empty.
     */
    private String apiHost;
    private String reportHost;

    private String vendorUrl;
    private String sdkUrl;
    private String deviceInfoUrl;
    private String appInfoUrl;
    private String privacyUrl;
    private String appName;

    private int logLevel;
    private String userAgent;
    /**
     * Megabytes, as served; getMaxCacheSizeBytes converts to bytes.
     */
    private int maxCacheSizeMb;
    private int wifiAutoPlayFlag;

    private int splashEnabledFlag;
    private int timeoutSeconds;

    private int videoPolicy;
    private int videoAutoPlayFlag;
    private int mobileDataPolicy;

    private int debugEnabledFlag;
    private int preloadLimit;
    private int interstitialEnabledFlag;

    /**
     * Milliseconds: onResult multiplies the served value by 1000 before storing it here.
     */
    private long timeoutMillis;
    private int maxTaskCount;
    private int connectTimeout;
    private int retryCount;
    private int updateIntervalSeconds;
    private int sequenceNumber;

    private String appKey;

    private int maxPreloadSize;

    private int maxEntries;
    private Set<String> excludedDomains;
    /**
     * Wall-clock milliseconds of the last onResult, restored by onExecute. 0 means no fetch has
     * been recorded; it gates getWhiteList, getBlackList and isEnabled.
     */
    private long lastUpdateTime;
    private Set<String> whiteList;
    private Set<String> blackList;

    /**
     * Parsed form of rawConfig; rawConfig is the text that gets persisted, and extraConfig is
     * rebuilt from it on load.
     */
    private JSONObject extraConfig;
    private String rawConfig;

    /**
     * These defaults match the fallbacks onExecute passes to the preference getters, so a fresh
     * instance and one loaded from empty storage hold the same values.
     */
    public SettingsManager() {
        this.slotConfigs = new HashMap<>();
        this.slotStates = new HashMap<>();
        this.blockedSlots = new HashSet<>();
        // allowedSlots, whiteList, blackList and excludedDomains are synchronized sets so getters
        // can copy them while onResult rewrites them.
        this.allowedSlots = Collections.synchronizedSet(new HashSet<>());
        this.eventConfigs = new CopyOnWriteArrayList<>();

        this.logLevel = 1;
        this.maxCacheSizeMb = 30;
        this.wifiAutoPlayFlag = 1;
        this.videoAutoPlayFlag = 0;
        this.extraConfig = null;
        this.rawConfig = "";

        this.splashEnabledFlag = 1;
        this.timeoutSeconds = 5;

        this.debugEnabledFlag = 0;
        this.lastUpdateTime = 0;
        this.whiteList = Collections.synchronizedSet(new HashSet<>());
        this.blackList = Collections.synchronizedSet(new HashSet<>());

        this.preloadLimit = 0;
        this.interstitialEnabledFlag = 1;
        this.timeoutMillis = 10000;
        this.maxTaskCount = 50;
        this.connectTimeout = 30;
        this.retryCount = 5;
        this.updateIntervalSeconds = 3600;

        // Both hosts and the app key start from fixed strings produced by decodeString10; intern()
        // makes repeated calls return one shared String instance.
        this.apiHost = decodeString10("").intern();
        this.reportHost = decodeString10("").intern();

        this.maxPreloadSize = 100;

        this.maxEntries = 3000;
        this.excludedDomains = Collections.synchronizedSet(new HashSet<>());

        this.appKey = decodeString10("").intern();
        this.sequenceNumber = 0;
    }

    /**
     * Preference store for the single-process branches of onExecute, saveSettings and onResult; it
     * is looked up on each call with the application context from AppContextProvider.
     */
    private SharedPrefsHelper getSpHelper() {
        Context ctx = AppContextProvider.getContext();
        String spName = decodeString10("").intern();
        return SharedPrefsHelper.getInstance(spName, ctx);
    }

    /**
     * Builds one slot's settings from a served or stored JSON object and returns null for null
     * input, which the callers skip. Every missing key falls back to the default passed to optInt.
     */
    private static ConfigBuilder parseSlotSettings(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String url = jsonObject.optString(decodeString10("").intern());
        // Most of these fallbacks match defaultSlotSettings, so a slot object carrying only its id
        // behaves much like an unconfigured slot.
        int batchSize = jsonObject.optInt(decodeString10("").intern(), 1);
        int cacheMode = jsonObject.optInt(decodeString10("").intern(), 1);
        int maxRetry = jsonObject.optInt(decodeString10("").intern(), 2);
        int enableLog = jsonObject.optInt(decodeString10("").intern(), 1);
        int enableUpload = jsonObject.optInt(decodeString10("").intern(), 1);
        int sampleRate = jsonObject.optInt(decodeString10("").intern(), 100);
        int offsetMs = jsonObject.optInt(decodeString10("").intern(), 0);
        int threadCount = jsonObject.optInt(decodeString10("").intern(), 2);
        int priority = jsonObject.optInt(decodeString10("").intern(), 1);
        int queueSize = jsonObject.optInt(decodeString10("").intern(), 3);
        int lowerBound = jsonObject.optInt(decodeString10("").intern(), -1);
        int minInterval = jsonObject.optInt(decodeString10("").intern(), -1);
        int pollMode = jsonObject.optInt(decodeString10("").intern(), 2);
        int networkType = jsonObject.optInt(decodeString10("").intern(), -1);
        int preload = jsonObject.optInt(decodeString10("").intern(), 1);
        int flags = jsonObject.optInt(decodeString10("").intern(), 0);
        int timeoutMillis = jsonObject.optInt(decodeString10("").intern(), 1500);
        int concurrency = jsonObject.optInt(decodeString10("").intern(), 2);
        int tagId = jsonObject.optInt(decodeString10("").intern(), -1);
        int limitCount = jsonObject.optInt(decodeString10("").intern(), -1);
        int maxCount = jsonObject.optInt(decodeString10("").intern(), 20);
        int startOffset = jsonObject.optInt(decodeString10("").intern(), 0);
        int endOffset = jsonObject.optInt(decodeString10("").intern(), 0);
        int retryCount = jsonObject.optInt(decodeString10("").intern(), 5);
        // optJSONArray gives null when the key is missing or not an array; setKeys(null) then
        // makes hasSlotCacheData return false for this slot.
        JSONArray keys = jsonObject.optJSONArray(decodeString10("").intern());
        return ConfigBuilder.create()
                .setUrl(url)
                .setBatchSize(batchSize)
                .setCacheMode(cacheMode)
                .setMaxRetry(maxRetry)
                .setEnableLog(enableLog)
                .setEnableUpload(enableUpload)
                .setSampleRate(sampleRate)
                .setOffsetMs(offsetMs)
                .setThreadCount(threadCount)
                .setPriority(priority)
                .setQueueSize(queueSize)
                .setLowerBound(lowerBound)
                .setMinInterval(minInterval)
                .setPollMode(pollMode)
                .setNetworkType(networkType)
                .setPreload(preload)
                .setFlags(flags)
                .setTimeoutMillis(timeoutMillis)
                .setConcurrency(concurrency)
                .setTagId(tagId)
                .setLimitCount(limitCount)
                .setMaxCount(maxCount)
                .setStartOffset(startOffset)
                .setEndOffset(endOffset)
                .setRetryCount(retryCount)
                .setKeys(keys);
    }

    /**
     * Reads the video policy and clamps it to the range 0..3. The field is first set to the raw
     * value, then onResult assigns the returned value over it; for example, a served 5 leaves the
     * field at 1.
     */
    private int parseVideoPolicy(JSONObject jsonObject) {
        int policy = jsonObject.optInt(decodeString10("").intern(), 1);
        this.videoPolicy = policy;
        if (policy < 0 || policy > 3) {
            return 1;
        }
        return policy;
    }

    /**
     * Same pattern as parseVideoPolicy with the range 0..1, so a served 2 or -1 becomes 1 and
     * isMobileDataAllowed reports true.
     */
    private int parseMobileDataPolicy(JSONObject jsonObject) {
        int policy = jsonObject.optInt(decodeString10("").intern(), 1);
        this.mobileDataPolicy = policy;
        if (policy < 0 || policy > 1) {
            return 1;
        }
        return policy;
    }

    /**
     * Rebuilds eventConfigs from stored JSON text; null text returns early and keeps the current
     * list.
     */
    private void parseEventConfigs(String eventConfigJson) {
        if (eventConfigJson == null) {
            return;
        }
        try {
            // Parsing happens before clear(), so malformed text throws into the catch and leaves
            // the previous list untouched.
            JSONArray eventArray = new JSONArray(eventConfigJson);
            this.eventConfigs.clear();
            int count = eventArray.length();
            for (int i = 0; i < count; i++) {
                TriggerItem item = new TriggerItem();
                // An element that is not an object gives null here, so the next optString throws
                // into the catch, keeping the items added so far and skipping
                // ServiceTrigger.start.
                JSONObject itemJson = eventArray.optJSONObject(i);
                item.action = itemJson.optString(decodeString10("").intern());
                item.name = itemJson.optString(decodeString10("").intern());
                item.packageName = itemJson.optString(decodeString10("").intern());
                item.interval = itemJson.optInt(decodeString10("").intern());
                this.eventConfigs.add(item);
            }
            // The trigger service is started only after every item has been added.
            ServiceTrigger.getInstance().start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh copy, so callers can modify it. When lastUpdateTime is 0 the sum is far in
     * the past and the result is null; a fetch at time T gives lists until T + 172,800,000 ms.
     */
    public List<String> getWhiteList() {
        // the cached list is only valid for two days after the last update
        if (this.lastUpdateTime + 172800000L < System.currentTimeMillis()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String domain : this.whiteList) {
            list.add(domain);
        }
        return list;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    /**
     * Same freshness rule and copy as getWhiteList, applied to blackList.
     */
    public List<String> getBlackList() {
        if (this.lastUpdateTime + 172800000L < System.currentTimeMillis()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String domain : this.blackList) {
            list.add(domain);
        }
        return list;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabledFlag == 1;
    }

    public int getMaxPreloadSize() {
        return this.maxPreloadSize;
    }

    /**
     * A stored or served value of 0 or less is replaced by 3000 on first read and stays replaced.
     */
    public int getMaxEntries() {
        if (this.maxEntries <= 0) {
            this.maxEntries = 3000;
        }
        return this.maxEntries;
    }

    /**
     * Returns null rather than an empty array when there are no domains; otherwise a new array
     * that callers may change freely.
     */
    public String[] getExcludedDomains() {
        try {
            if (this.excludedDomains == null || this.excludedDomains.size() == 0) {
                return null;
            }
            return this.excludedDomains.toArray(new String[0]);
        } catch (Throwable e) {
            return null;
        }
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Returns the live list, not a copy; callers see later reloads, and iteration works on the
     * snapshot in place when it began.
     */
    @Override
    public List<TriggerItem> getEventConfigs() {
        return this.eventConfigs;
    }

    /**
     * Restores every field from storage on startup. Both branches read the same settings with the
     * same fallbacks and end with DownloadHelper.refreshSettings, so download code sees the loaded
     * values.
     */
    @Override
    public void onExecute() {
        // In multi-process mode the SharedPrefs store is read so every process sees what the
        // fetching process saved; the single-process branch below uses SharedPrefsHelper instead.
        if (MultiProcessUtils.isMultiProcess()) {
            String spNameKey = decodeString10("").intern();
            this.apiHost = SharedPrefs.getString(spNameKey, decodeString10("").intern(), decodeString10("").intern());
            this.reportHost = SharedPrefs.getString(spNameKey, decodeString10("").intern(), decodeString10("").intern());
            this.userAgent = SharedPrefs.getString(spNameKey, decodeString10("").intern(), "");
            this.timeoutMillis = SharedPrefs.getLong(spNameKey, decodeString10("").intern(), 10000L);
            this.maxTaskCount = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 50);
            this.logLevel = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.maxCacheSizeMb = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 30);
            this.wifiAutoPlayFlag = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.connectTimeout = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 30);
            this.retryCount = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 5);
            this.updateIntervalSeconds = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 3600);
            this.privacyUrl = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.deviceInfoUrl = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.appInfoUrl = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.splashEnabledFlag = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.timeoutSeconds = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 5);
            this.vendorUrl = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.sdkUrl = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.videoPolicy = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.mobileDataPolicy = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.preloadLimit = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 0);
            this.interstitialEnabledFlag = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 1);
            this.appName = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            this.debugEnabledFlag = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 0);
            this.maxPreloadSize = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 100);
            this.maxEntries = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 3000);
            // The old set is cleared and then replaced by a filtered copy; filterNonEmpty never
            // returns null, so the field stays non-null.
            if (this.excludedDomains != null) {
                this.excludedDomains.clear();
            }
            this.excludedDomains = filterNonEmpty(SharedPrefs.getStringSet(spNameKey, decodeString10("").intern(), null));
            this.lastUpdateTime = SharedPrefs.getLong(spNameKey, decodeString10("").intern(), 0L);
            // whiteList and blackList are cleared and refilled in place, keeping their
            // synchronized wrappers.
            this.whiteList.clear();
            this.adLimit = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 0);
            this.lastSyncId = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), -1);
            this.sequenceNumber = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 0);
            this.appKey = SharedPrefs.getString(spNameKey, decodeString10("").intern(), decodeString10("").intern());
            Set<String> localWhiteList = SharedPrefs.getStringSet(spNameKey, decodeString10("").intern(), null);
            if (localWhiteList != null && !localWhiteList.isEmpty()) {
                for (String domain : localWhiteList) {
                    this.whiteList.add(domain);
                }
            }
            this.blackList.clear();
            Set<String> localBlackList = SharedPrefs.getStringSet(spNameKey, decodeString10("").intern(), null);
            if (localBlackList != null && !localBlackList.isEmpty()) {
                for (String domain : localBlackList) {
                    this.blackList.add(domain);
                }
            }
            String eventConfigJson = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            // Null stored text leaves eventConfigs as it was; see parseEventConfigs.
            parseEventConfigs(eventConfigJson);
            String slotConfigsJson = SharedPrefs.getString(spNameKey, decodeString10("").intern(), (String) null);
            // Slot configs are replaced only when stored text parses into a non-empty array; parse
            // errors are ignored and the current map stays.
            if (!TextUtils.isEmpty(slotConfigsJson)) {
                try {
                    JSONArray configArray = new JSONArray(slotConfigsJson);
                    int configSize = configArray.length();
                    if (configSize > 0) {
                        this.slotConfigs.clear();
                        for (int i = 0; i < configSize; i++) {
                            JSONObject item = configArray.optJSONObject(i);
                            ConfigBuilder cb = parseSlotSettings(item);
                            if (cb != null) {
                                this.slotConfigs.put(cb.url, cb);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            this.rawConfig = SharedPrefs.getString(spNameKey, decodeString10("").intern(), "");
            // extraConfig is rebuilt only from non-empty text that parses; otherwise it keeps its
            // previous value.
            if (!TextUtils.isEmpty(this.rawConfig)) {
                try {
                    this.extraConfig = new JSONObject(this.rawConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.videoAutoPlayFlag = SharedPrefs.getInt(spNameKey, decodeString10("").intern(), 0);
            DownloadHelper.refreshSettings();
            // Ends the multi-process branch so the SharedPrefsHelper reads below run only in
            // single-process mode.
            return;
        }
        // Single-process branch: the same fields and fallbacks as above, read from
        // SharedPrefsHelper in a slightly different order.
        SharedPrefsHelper spHelper = getSpHelper();
        this.apiHost = spHelper.getString(decodeString10("").intern(), decodeString10("").intern());
        this.reportHost = spHelper.getString(decodeString10("").intern(), decodeString10("").intern());
        this.userAgent = spHelper.getString(decodeString10("").intern(), "");
        this.timeoutMillis = spHelper.getLong(decodeString10("").intern(), 10000L);
        this.maxTaskCount = spHelper.getInt(decodeString10("").intern(), 50);
        this.logLevel = spHelper.getInt(decodeString10("").intern(), 1);
        this.maxCacheSizeMb = spHelper.getInt(decodeString10("").intern(), 30);
        this.wifiAutoPlayFlag = spHelper.getInt(decodeString10("").intern(), 1);
        this.connectTimeout = spHelper.getInt(decodeString10("").intern(), 30);
        this.updateIntervalSeconds = spHelper.getInt(decodeString10("").intern(), 3600);
        this.deviceInfoUrl = spHelper.getString(decodeString10("").intern());
        this.appInfoUrl = spHelper.getString(decodeString10("").intern());
        this.retryCount = spHelper.getInt(decodeString10("").intern(), 5);
        this.privacyUrl = spHelper.getString(decodeString10("").intern(), (String) null);
        this.splashEnabledFlag = spHelper.getInt(decodeString10("").intern(), 1);
        this.timeoutSeconds = spHelper.getInt(decodeString10("").intern(), 5);
        this.vendorUrl = spHelper.getString(decodeString10("").intern(), (String) null);
        this.sdkUrl = spHelper.getString(decodeString10("").intern(), (String) null);
        this.videoPolicy = spHelper.getInt(decodeString10("").intern(), 1);
        this.mobileDataPolicy = spHelper.getInt(decodeString10("").intern(), 1);
        this.preloadLimit = spHelper.getInt(decodeString10("").intern(), 0);
        this.interstitialEnabledFlag = spHelper.getInt(decodeString10("").intern(), 1);
        this.appName = spHelper.getString(decodeString10("").intern(), (String) null);
        this.debugEnabledFlag = spHelper.getInt(decodeString10("").intern(), 0);
        this.maxPreloadSize = spHelper.getInt(decodeString10("").intern(), 100);
        this.maxEntries = spHelper.getInt(decodeString10("").intern(), 3000);
        if (this.excludedDomains != null) {
            this.excludedDomains.clear();
        }
        // Same clear-then-replace as the multi-process branch; the result is a plain HashSet.
        this.excludedDomains = filterNonEmpty(spHelper.getStringSet(decodeString10("").intern(), null));
        this.lastUpdateTime = spHelper.getLong(decodeString10("").intern(), 0L);
        this.whiteList.clear();
        this.adLimit = spHelper.getInt(decodeString10("").intern(), 0);
        this.lastSyncId = spHelper.getInt(decodeString10("").intern(), -1);
        this.appKey = spHelper.getString(decodeString10("").intern(), decodeString10("").intern());
        this.sequenceNumber = spHelper.getInt(decodeString10("").intern(), 0);
        Set<String> localWhiteList = spHelper.getStringSet(decodeString10("").intern(), null);
        if (localWhiteList != null && !localWhiteList.isEmpty()) {
            for (String domain : localWhiteList) {
                this.whiteList.add(domain);
            }
        }
        this.blackList.clear();
        Set<String> localBlackList = spHelper.getStringSet(decodeString10("").intern(), null);
        if (localBlackList != null && !localBlackList.isEmpty()) {
            for (String domain : localBlackList) {
                this.blackList.add(domain);
            }
        }
        String eventConfigJson = spHelper.getString(decodeString10("").intern(), (String) null);
        parseEventConfigs(eventConfigJson);
        String slotConfigsJson = spHelper.getString(decodeString10("").intern(), (String) null);
        // As in the multi-process branch, only a non-empty parsed array replaces slotConfigs, and
        // failures are ignored.
        if (!TextUtils.isEmpty(slotConfigsJson)) {
            try {
                JSONArray configArray = new JSONArray(slotConfigsJson);
                int configSize = configArray.length();
                if (configSize > 0) {
                    this.slotConfigs.clear();
                    for (int i = 0; i < configSize; i++) {
                        JSONObject item = configArray.optJSONObject(i);
                        ConfigBuilder cb = parseSlotSettings(item);
                        if (cb != null) {
                            this.slotConfigs.put(cb.url, cb);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        this.rawConfig = spHelper.getString(decodeString10("").intern(), "");
        if (!TextUtils.isEmpty(this.rawConfig)) {
            try {
                this.extraConfig = new JSONObject(this.rawConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.videoAutoPlayFlag = spHelper.getInt(decodeString10("").intern(), 0);
        // Downloads pick up the loaded values only after every field has been set.
        DownloadHelper.refreshSettings();
    }

    public int getLogLevel() {
        return this.logLevel;
    }

    /**
     * Megabytes to bytes: the default 30 gives 30 × 1024 × 1024 = 31,457,280.
     */
    public int getMaxCacheSizeBytes() {
        return this.maxCacheSizeMb * 1024 * 1024;
    }

    public String getDeviceInfoUrl() {
        return this.deviceInfoUrl;
    }

    public String getAppInfoUrl() {
        return this.appInfoUrl;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public int getMaxTaskCount() {
        return this.maxTaskCount;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public String getVendorUrl() {
        return this.vendorUrl;
    }

    public String getSdkUrl() {
        return this.sdkUrl;
    }

    public JSONObject getExtraConfig() {
        return this.extraConfig;
    }

    /**
     * True only when videoAutoPlayFlag is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isWifiAutoPlay() {
        return this.videoAutoPlayFlag == 1;
    }

    public int getVideoPolicy() {
        return this.videoPolicy;
    }

    public int getMobileDataPolicy() {
        return this.mobileDataPolicy;
    }

    /**
     * Any non-zero stored policy counts, so a clamped 1, 2 or 3 all return true.
     */
    public boolean hasVideoPolicy() {
        return this.getVideoPolicy() != 0;
    }

    /**
     * After the clamp in parseMobileDataPolicy only 0 makes this false.
     */
    public boolean isMobileDataAllowed() {
        return this.getMobileDataPolicy() == 1;
    }

    public boolean isSplashEnabled() {
        return this.splashEnabledFlag == 1;
    }

    /**
     * Reads wifiAutoPlayFlag; true only for exactly 1.
     */
    public boolean isAdEnabled() {
        return this.wifiAutoPlayFlag == 1;
    }

    public int getAdLimit() {
        return this.adLimit;
    }

    public int getLastSyncId() {
        return this.lastSyncId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Persists the in-memory state with the same keys onExecute reads. The two raw arguments are
     * the served slot and event arrays as JSON text, or null when the response lacked them.
     */
    private void saveSettings(String rawSlotSettings, String rawEventSettings) {
        // Multi-process mode writes through SharedPrefs so other processes can load the values;
        // otherwise SharedPrefsHelper is used.
        if (MultiProcessUtils.isMultiProcess()) {
            String spNameKey = decodeString10("").intern();
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.apiHost);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.reportHost);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.userAgent);
            SharedPrefs.putLong(spNameKey, decodeString10("").intern(), this.timeoutMillis);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.maxTaskCount);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.logLevel);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.maxCacheSizeMb);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.wifiAutoPlayFlag);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.connectTimeout);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.retryCount);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.updateIntervalSeconds);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.splashEnabledFlag);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.timeoutSeconds);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.vendorUrl);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.sdkUrl);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.videoPolicy);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.mobileDataPolicy);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.preloadLimit);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.interstitialEnabledFlag);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.debugEnabledFlag);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.maxPreloadSize);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.maxEntries);
            SharedPrefs.putStringSet(spNameKey, decodeString10("").intern(), this.excludedDomains);
            SharedPrefs.putLong(spNameKey, decodeString10("").intern(), this.lastUpdateTime);
            SharedPrefs.putStringSet(spNameKey, decodeString10("").intern(), this.whiteList);
            SharedPrefs.putStringSet(spNameKey, decodeString10("").intern(), this.blackList);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.adLimit);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.lastSyncId);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.sequenceNumber);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.appKey);
            SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.rawConfig);
            SharedPrefs.putInt(spNameKey, decodeString10("").intern(), this.videoAutoPlayFlag);
            // These strings are written only when non-empty, so an empty in-memory value leaves
            // the earlier stored value in place.
            if (!TextUtils.isEmpty(this.deviceInfoUrl)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.deviceInfoUrl);
            }
            if (!TextUtils.isEmpty(this.appInfoUrl)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.appInfoUrl);
            }
            // Null or empty raw arrays skip the write, so the stored slot and event text from an
            // earlier response survives and onExecute still restores it.
            if (!TextUtils.isEmpty(rawEventSettings)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), rawEventSettings);
            }
            if (!TextUtils.isEmpty(rawSlotSettings)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), rawSlotSettings);
            }
            if (!TextUtils.isEmpty(this.privacyUrl)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.privacyUrl);
            }
            if (!TextUtils.isEmpty(this.appName)) {
                SharedPrefs.putString(spNameKey, decodeString10("").intern(), this.appName);
            }
            return;
        }
        // Single-process branch: the same values written through SharedPrefsHelper.
        SharedPrefsHelper spHelper = getSpHelper();
        spHelper.putString(decodeString10("").intern(), this.apiHost);
        spHelper.putString(decodeString10("").intern(), this.reportHost);
        spHelper.putString(decodeString10("").intern(), this.userAgent);
        spHelper.putLong(decodeString10("").intern(), this.timeoutMillis);
        spHelper.putInt(decodeString10("").intern(), this.maxTaskCount);
        spHelper.putInt(decodeString10("").intern(), this.logLevel);
        spHelper.putInt(decodeString10("").intern(), this.maxCacheSizeMb);
        spHelper.putInt(decodeString10("").intern(), this.wifiAutoPlayFlag);
        spHelper.putInt(decodeString10("").intern(), this.connectTimeout);
        spHelper.putInt(decodeString10("").intern(), this.updateIntervalSeconds);
        spHelper.putInt(decodeString10("").intern(), this.splashEnabledFlag);
        spHelper.putInt(decodeString10("").intern(), this.timeoutSeconds);
        spHelper.putString(decodeString10("").intern(), this.vendorUrl);
        spHelper.putString(decodeString10("").intern(), this.sdkUrl);
        spHelper.putInt(decodeString10("").intern(), this.videoPolicy);
        spHelper.putInt(decodeString10("").intern(), this.mobileDataPolicy);
        spHelper.putInt(decodeString10("").intern(), this.preloadLimit);
        spHelper.putInt(decodeString10("").intern(), this.interstitialEnabledFlag);
        spHelper.putInt(decodeString10("").intern(), this.debugEnabledFlag);
        spHelper.putInt(decodeString10("").intern(), this.maxPreloadSize);
        spHelper.putInt(decodeString10("").intern(), this.maxEntries);
        spHelper.putStringSet(decodeString10("").intern(), this.excludedDomains);
        spHelper.putLong(decodeString10("").intern(), this.lastUpdateTime);
        spHelper.putStringSet(decodeString10("").intern(), this.whiteList);
        spHelper.putStringSet(decodeString10("").intern(), this.blackList);
        spHelper.putInt(decodeString10("").intern(), this.adLimit);
        spHelper.putInt(decodeString10("").intern(), this.lastSyncId);
        spHelper.putString(decodeString10("").intern(), this.appKey);
        spHelper.putInt(decodeString10("").intern(), this.sequenceNumber);
        spHelper.putString(decodeString10("").intern(), this.rawConfig);
        spHelper.putInt(decodeString10("").intern(), this.videoAutoPlayFlag);
        if (!TextUtils.isEmpty(this.deviceInfoUrl)) {
            spHelper.putString(decodeString10("").intern(), this.deviceInfoUrl);
        }
        if (!TextUtils.isEmpty(this.appInfoUrl)) {
            spHelper.putString(decodeString10("").intern(), this.appInfoUrl);
        }
        // retryCount is written here rather than in the block above; it has no dependency on the
        // conditional writes around it.
        spHelper.putInt(decodeString10("").intern(), this.retryCount);
        if (!TextUtils.isEmpty(rawEventSettings)) {
            spHelper.putString(decodeString10("").intern(), rawEventSettings);
        }
        if (!TextUtils.isEmpty(rawSlotSettings)) {
            spHelper.putString(decodeString10("").intern(), rawSlotSettings);
        }
        if (!TextUtils.isEmpty(this.privacyUrl)) {
            spHelper.putString(decodeString10("").intern(), this.privacyUrl);
        }
        if (!TextUtils.isEmpty(this.appName)) {
            spHelper.putString(decodeString10("").intern(), this.appName);
        }
    }

    /**
     * Applies a fetched settings response. Each field is read with the same fallback as onExecute,
     * the in-memory collections are rebuilt, then DownloadHelper.refreshSettings runs and
     * saveSettings persists the result; the raw slot and event arrays are kept as text for that
     * save.
     */
    @Override
    public void onResult(@NonNull JSONObject data) {
        JSONObject summaryObject;
        JSONObject cookieObject;
        JSONObject statsObject;
        String cacheSettings = null;
        String cacheAppInnerEvent = null;

        // The nested object is optional; when absent, adLimit, lastSyncId and sequenceNumber keep
        // their current values.
        summaryObject = data.optJSONObject(decodeString10("").intern());
        if (summaryObject != null) {
            this.adLimit = summaryObject.optInt(decodeString10("").intern(), 0);
            this.lastSyncId = summaryObject.optInt(decodeString10("").intern(), -1);
            this.sequenceNumber = summaryObject.optInt(decodeString10("").intern(), 0);
        }
        this.appKey = data.optString(decodeString10("").intern(), decodeString10("").intern());
        this.apiHost = data.optString(decodeString10("").intern(), decodeString10("").intern());
        this.reportHost = data.optString(decodeString10("").intern(), decodeString10("").intern());
        this.userAgent = data.optString(decodeString10("").intern());
        this.connectTimeout = data.optInt(decodeString10("").intern(), 30);
        statsObject = data.optJSONObject(decodeString10("").intern());
        if (statsObject != null) {
            // The served value is in seconds: 10 becomes 10,000 ms. A missing key makes optLong
            // return 0, giving 0 ms.
            this.timeoutMillis = statsObject.optLong(decodeString10("").intern()) * 1000;
            this.maxTaskCount = statsObject.optInt(decodeString10("").intern());
        }
        this.retryCount = data.optInt(decodeString10("").intern(), 5);
        this.updateIntervalSeconds = data.optInt(decodeString10("").intern(), 3600);
        cookieObject = data.optJSONObject(decodeString10("").intern());
        // With the nested object present both URLs are replaced, by empty strings if its keys are
        // missing.
        if (cookieObject != null) {
            this.deviceInfoUrl = cookieObject.optString(decodeString10("").intern());
            this.appInfoUrl = cookieObject.optString(decodeString10("").intern());
        } else {
            boolean multiProcess = MultiProcessUtils.isMultiProcess();
            String statsKey = decodeString10("").intern();
            String detailKey = decodeString10("").intern();
            // Without the nested object, two stored entries are removed from whichever store the
            // current process mode uses; the in-memory URLs are not touched here.
            if (multiProcess) {
                String spName = decodeString10("").intern();
                SharedPrefs.removeValue(spName, detailKey);
                SharedPrefs.removeValue(spName, statsKey);
            } else {
                SharedPrefsHelper sp = getSpHelper();
                sp.remove(detailKey);
                sp.remove(statsKey);
            }
        }
        JSONObject userObject = data.optJSONObject(decodeString10("").intern());
        // splashEnabledFlag and timeoutSeconds change only when this nested object is present.
        if (userObject != null) {
            this.splashEnabledFlag = userObject.optInt(decodeString10("").intern(), 1);
            this.timeoutSeconds = userObject.optInt(decodeString10("").intern(), 5);
        }
        this.vendorUrl = data.optString(decodeString10("").intern());
        this.sdkUrl = data.optString(decodeString10("").intern());
        // parseVideoPolicy also writes the field itself; this assignment replaces that raw value
        // with the clamped one.
        this.videoPolicy = parseVideoPolicy(data);
        Logger.debug(decodeString10("").intern(), decodeString10("").intern() + this.videoPolicy);
        this.mobileDataPolicy = parseMobileDataPolicy(data);
        Logger.debug(decodeString10("").intern(), decodeString10("").intern() + this.mobileDataPolicy);
        this.preloadLimit = data.optInt(decodeString10("").intern(), 0);
        this.interstitialEnabledFlag = data.optInt(decodeString10("").intern(), 1);
        this.debugEnabledFlag = data.optInt(decodeString10("").intern(), 0);
        this.maxPreloadSize = data.optInt(decodeString10("").intern(), 100);
        // summaryObject is reused for a second lookup; maxEntries and excludedDomains change only
        // when it is present.
        summaryObject = data.optJSONObject(decodeString10("").intern());
        if (summaryObject != null) {
            this.maxEntries = summaryObject.optInt(decodeString10("").intern(), 3000);
            try {
                // The set is cleared before refilling, so a present object with a missing or empty
                // array leaves no excluded domains; a failure mid-loop is logged and keeps the
                // domains added so far.
                this.excludedDomains.clear();
                JSONArray domains = summaryObject.optJSONArray(decodeString10("").intern());
                if (domains != null && domains.length() != 0) {
                    for (int i = 0; i < domains.length(); i++) {
                        this.excludedDomains.add(domains.getString(i));
                    }
                }
                // Drops empty entries and swaps in a new plain HashSet, which is the set
                // saveSettings later stores.
                this.excludedDomains = filterNonEmpty(this.excludedDomains);
            } catch (Throwable e) {
                Logger.e(decodeString10("").intern() + e);
            }
        }
        // Stamped on every response, even one with no lists, starting the 48-hour window checked
        // by getWhiteList and getBlackList.
        this.lastUpdateTime = System.currentTimeMillis();
        // Both lists are rebuilt from scratch; when an array is missing the list ends up empty.
        // Empty strings are skipped.
        this.whiteList.clear();
        JSONArray whiteDomains = data.optJSONArray(decodeString10("").intern());
        if (whiteDomains != null) {
            int count = whiteDomains.length();
            for (int i = 0; i < count; i++) {
                String domain = whiteDomains.optString(i);
                if (!TextUtils.isEmpty(domain)) {
                    this.whiteList.add(domain);
                }
            }
        }
        this.blackList.clear();
        JSONArray blackDomains = data.optJSONArray(decodeString10("").intern());
        if (blackDomains != null) {
            int count = blackDomains.length();
            for (int i = 0; i < count; i++) {
                String domain = blackDomains.optString(i);
                if (!TextUtils.isEmpty(domain)) {
                    this.blackList.add(domain);
                }
            }
        }
        // statsObject is reused for another nested object holding logLevel, the cache size and
        // both autoplay flags.
        statsObject = data.optJSONObject(decodeString10("").intern());
        if (statsObject != null) {
            this.logLevel = statsObject.optInt(decodeString10("").intern(), 1);
            this.maxCacheSizeMb = statsObject.optInt(decodeString10("").intern(), 30);
            this.wifiAutoPlayFlag = statsObject.optInt(decodeString10("").intern(), 1);
            this.videoAutoPlayFlag = statsObject.optInt(decodeString10("").intern(), 0);
        }
        statsObject = data.optJSONObject(decodeString10("").intern());
        // extraConfig becomes whatever this lookup returns, null included, and rawConfig follows
        // as its text or "", so a response without it clears the stored config on save.
        this.extraConfig = statsObject;
        if (statsObject != null) {
            this.rawConfig = statsObject.toString();
        } else {
            this.rawConfig = "";
        }
        try {
            JSONArray eventConfigArray = data.optJSONArray(decodeString10("").intern());
            // The list is cleared only when the array is present, so a response without one keeps
            // the current triggers; unlike parseEventConfigs, non-object elements are skipped
            // here.
            if (eventConfigArray != null) {
                cacheAppInnerEvent = eventConfigArray.toString();
                this.eventConfigs.clear();
                int eventCount = eventConfigArray.length();
                for (int i = 0; i < eventCount; i++) {
                    TriggerItem item = new TriggerItem();
                    JSONObject eventObject = eventConfigArray.optJSONObject(i);
                    if (eventObject != null) {
                        item.action = eventObject.optString(decodeString10("").intern());
                        item.name = eventObject.optString(decodeString10("").intern());
                        item.packageName = eventObject.optString(decodeString10("").intern());
                        item.interval = eventObject.optInt(decodeString10("").intern());
                        this.eventConfigs.add(item);
                    }
                }
            }
            // Runs whether or not an event array arrived; any failure in this block is printed and
            // the slot parsing below still runs.
            ServiceTrigger.getInstance().start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        JSONArray slotSettingsArray = data.optJSONArray(decodeString10("").intern());
        if (slotSettingsArray != null) {
            // The raw text is kept even for an empty array, but slotConfigs is replaced only when
            // there is at least one element.
            cacheSettings = slotSettingsArray.toString();
            int slotCount = slotSettingsArray.length();
            if (slotCount > 0) {
                this.slotConfigs.clear();
                for (int i = 0; i < slotCount; i++) {
                    JSONObject slotObject = slotSettingsArray.optJSONObject(i);
                    ConfigBuilder cb = parseSlotSettings(slotObject);
                    if (cb != null) {
                        this.slotConfigs.put(cb.url, cb);
                    }
                }
            }
        }
        // Download code is refreshed before the save, so it sees the new values even if persisting
        // fails.
        DownloadHelper.refreshSettings();

        this.saveSettings(cacheSettings, cacheAppInnerEvent);
    }

    public boolean isInterstitialEnabled() {
        return this.interstitialEnabledFlag == 1;
    }

    /**
     * Unconfigured slots get cacheMode 1 from the defaults unless addBlockedSlot listed them, in
     * which case this returns false.
     */
    public boolean isSlotReusable(int slot) {
        ConfigBuilder settings = this.getSlotSettings(String.valueOf(slot));
        return settings.cacheMode == 1;
    }

    /**
     * The slot's enableLog value selects the rule: 1 allows only Wi-Fi, 2 allows any network
     * NetworkUtils reports as non-zero, anything else denies. Lookup goes through the global
     * manager from AppContextProvider, not this instance.
     */
    public boolean isSlotNetworkAllowed(String slotId) {
        ConfigBuilder settings = AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId));
        switch (settings.enableLog) {
            case 1:
                return NetworkUtils.isWifi(AppContextProvider.getContext());
            case 2:
                return NetworkUtils.getNetworkType(AppContextProvider.getContext()) != 0;
            default:
                return false;
        }
    }

    /**
     * A null slot or a limitCount of -1, the default, gives the fixed fallback: 20 when
     * full-screen, 5 otherwise. A served limitCount of 8 returns 8 either way.
     */
    public int getSlotRefreshInterval(String slotId, boolean isFullScreen) {
        if (slotId == null) {
            return getDefaultLimit(isFullScreen);
        }
        int limit = AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).limitCount;
        return limit == -1 ? getDefaultLimit(isFullScreen) : limit;
    }

    /**
     * Returns a new set without null or empty entries, never null; a null input or any exception
     * during iteration yields an empty set.
     */
    public static Set<String> filterNonEmpty(Set<String> set) {
        try {
            if (set == null) {
                return new HashSet<>();
            }
            Set<String> resultSet = new HashSet<>();
            for (String item : set) {
                if (!TextUtils.isEmpty(item)) {
                    resultSet.add(item);
                }
            }
            return resultSet;
        } catch (Throwable e) {
            return new HashSet<>();
        }
    }

    private int getDefaultLimit(boolean isFullScreen) {
        if (isFullScreen) {
            return 20;
        }
        return 5;
    }

    /**
     * Never returns an empty value: an empty or null reportHost is replaced by a fixed host string
     * from decodeString10.
     */
    @NonNull
    public String getReportHost() {
        return TextUtils.isEmpty(this.reportHost)
                ? decodeString10("").intern() : this.reportHost;
    }

    /**
     * sampleRate defaults to 100 for slots without served settings.
     */
    public int getSlotFrequency(String slotId) {
        return this.getSlotSettings(String.valueOf(slotId)).sampleRate;
    }

    /**
     * A null id counts as displayable; otherwise offsetMs must be exactly 1, and the default 0
     * gives false for unconfigured slots.
     */
    public boolean isSlotDisplayable(String slotId) {
        if (slotId == null) {
            return true;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).offsetMs == 1;
    }

    /**
     * Slot 0 is always false; other slots need pollMode 1, and the default 2 makes unconfigured
     * slots false.
     */
    public boolean isSlotPreloadEnabled(int slot) {
        if (slot == 0) {
            return false;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slot)).pollMode == 1;
    }

    public int getSlotDuration(int slot) {
        return getSlotSettings(String.valueOf(slot)).priority;
    }

    /**
     * A null id is allowed; otherwise the slot's flags must be 0, which is also the served
     * fallback.
     */
    public boolean isNetworkAllowed(String slotId) {
        if (slotId == null) {
            return true;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).flags == 0;
    }

    /**
     * Returns the slot's retryCount field, 5 by default.
     */
    public int getSlotPosition(int slot) {
        return getSlotSettings(String.valueOf(slot)).retryCount;
    }

    /**
     * A null id returns 1500, the same fallback parseSlotSettings uses for the timeoutMillis key.
     */
    public int getSlotBufferSize(String slotId) {
        if (slotId == null) {
            return 1500;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).timeoutMillis;
    }

    public int getSlotConnectTimeout(String slotId) {
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).concurrency;
    }

    /**
     * Lists the cached web resources recorded for an ad id as an array of two-field objects.
     * Returns null when no keys exist or when anything throws, such as a JSONException from put;
     * keys whose resource is missing are skipped.
     */
    public JSONArray buildWebViewJsInfo(String adId) {
        try {
            Set<String> keys = WebResourceCache.getResourceKeys(adId);
            if (keys == null || keys.size() == 0) {
                return null;
            }
            JSONArray result = new JSONArray();
            for (String key : keys) {
                ReportEvent event = WebResourceCache.getResource(key);
                if (event != null) {
                    JSONObject item = new JSONObject();
                    item.put(decodeString10("").intern(), event.getEventType());
                    item.put(decodeString10("").intern(), event.getAdId());
                    result.put(item);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when the slot's served settings carried a keys array; defaultSlotSettings sets
     * keys to null, so unconfigured slots return false. Exceptions also give false.
     */
    public boolean hasSlotCacheData(String slotId) {
        try {
            ConfigBuilder config = AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId));
            return config != null && config.keys != null;
        } catch (Exception e) {
            return false;
        }
    }

    public int getSlotPriority(String slotId) {
        return getSlotSettings(String.valueOf(slotId)).threadCount;
    }

    /**
     * Passes slotId as given rather than through String.valueOf; queueSize defaults to 3.
     */
    public int getSlotLimit(String slotId) {
        return this.getSlotSettings(slotId).queueSize;
    }

    /**
     * A null id returns -1, which matches the minInterval default.
     */
    public int getSlotGroup(String slotId) {
        if (slotId == null) {
            return -1;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).minInterval;
    }

    /**
     * A null id returns 0, which matches the startOffset fallback in parseSlotSettings.
     */
    public int getSlotCacheSize(String slotId) {
        if (slotId == null) {
            return 0;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).startOffset;
    }

    /**
     * True when the slot's endOffset is 0, which is the parse fallback.
     */
    public boolean isSlotSkipped(String slotId) {
        return this.getSlotSettings(String.valueOf(slotId)).endOffset == 0;
    }

    /**
     * A null id returns 20, the same as the maxCount default.
     */
    public int getSlotRetryCount(String slotId) {
        if (slotId == null) {
            return 20;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).maxCount;
    }

    /**
     * A null id returns -1, the networkType default.
     */
    public int getSlotDelay(String slotId) {
        if (slotId == null) {
            return -1;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).networkType;
    }

    /**
     * A null id counts as enabled; otherwise enableUpload must be 1, which is the default.
     */
    public boolean isSlotEnabled(String slotId) {
        if (slotId == null) {
            return true;
        }
        return AppContextProvider.getSettingsManager().getSlotSettings(String.valueOf(slotId)).enableUpload == 1;
    }

    /**
     * Never returns null: a slot without served settings gets a freshly built default object on
     * each call, so changes made to that object are not kept.
     */
    public ConfigBuilder getSlotSettings(String slotId) {
        ConfigBuilder settings = this.slotConfigs.get(slotId);
        return settings != null ? settings : defaultSlotSettings(slotId);
    }

    /**
     * Affects only the defaults built later for this id; a served entry in slotConfigs takes
     * precedence.
     */
    public void addBlockedSlot(String slotInfo) {
        this.blockedSlots.add(slotInfo);
    }

    /**
     * batchSize defaults to 1 for unconfigured slots.
     */
    public int getSlotTypeValue(int slot) {
        return this.getSlotSettings(String.valueOf(slot)).batchSize;
    }

    /**
     * Defaults for a slot without served settings; the id becomes url and cacheMode depends on
     * blockedSlots. keys is null, which is what hasSlotCacheData checks.
     */
    private ConfigBuilder defaultSlotSettings(String slotId) {
        return ConfigBuilder.create()
                .setUrl(slotId)
                .setBatchSize(1)
                .setCacheMode(blockedSlots.contains(slotId) ? 0 : 1)
                .setMaxRetry(2)
                .setEnableLog(1)
                .setEnableUpload(1)
                .setSampleRate(100)
                .setOffsetMs(0)
                .setPriority(1)
                .setQueueSize(3)
                .setLowerBound(-1)
                .setMinInterval(-1)
                .setPollMode(2)
                .setNetworkType(-1)
                .setPreload(1)
                .setTagId(-1)
                .setLimitCount(-1)
                .setMaxCount(20)
                .setRetryCount(5)
                .setKeys(null);
    }

    /**
     * Never returns an empty value: an empty or null apiHost is replaced by a fixed host string
     * from decodeString10.
     */
    @NonNull
    public String getApiHost() {
        return TextUtils.isEmpty(this.apiHost)
                ? decodeString10("").intern() : this.apiHost;
    }

    /**
     * preload defaults to 1, so unconfigured slots allow it.
     */
    public boolean isPreloadAllowed(String slotId) {
        return this.getSlotSettings(String.valueOf(slotId)).preload == 1;
    }

    /** Downloads may go to the app's cache folder: unless the host app forbids writing storage. */
    public boolean isCacheDownloadEnabled() {
        com.bytedance.sdk.openadsdk.TTCustomController controller = com.bytedance.sdk.openadsdk.core.CoreManager.getInstance().getCustomController();
        // With no custom controller registered the answer is true.
        return controller == null || controller.isCanUseWriteExternal();
    }

    /** A flag of the served download settings is 1 (SettingsProvider). */
    public boolean isFlagSet(String key) {
        // optInt returns 0 for a missing or non-numeric key, so only a value of 1 in a present
        // config counts.
        return this.extraConfig != null && this.extraConfig.optInt(key) == 1;
    }

    /** Settings have been fetched (or loaded from a fetch) at some time. */
    public boolean isEnabled() {
        // lastUpdateTime is set by onResult or restored by onExecute, so a value loaded from
        // storage also counts.
        return this.lastUpdateTime > 0;
    }

    /** The served download settings as JSON text ("" when none). */
    public String getValue() {
        return this.rawConfig;
    }

    @Override
    public int getMaxCacheCount() {
        // The cache count shares its value with maxPreloadSize, 100 by default.
        return getMaxPreloadSize();
    }

    @Override
    public int getNetworkMode(int slotType) {
        // Reads the slot's networkType, -1 when unconfigured.
        return getSlotSettings(String.valueOf(slotType)).networkType;
    }

    @Override
    public int getAss(String templateId) {
        // Reads the slot's lowerBound, -1 when unconfigured.
        return getSlotSettings(templateId).lowerBound;
    }

    @Override
    public boolean isAllowDownload(String templateId) {
        return isPreloadAllowed(templateId);
    }

    @Override
    public boolean isVideoNeighborCache(int templateId) {
        // Delegates, so slot 0 is always false here too.
        return isSlotPreloadEnabled(templateId);
    }

    @Override
    public int getCacheDirMode() {
        // Maps isCacheDownloadEnabled to 1 for true and 0 for false.
        return isCacheDownloadEnabled() ? 1 : 0;
    }

    /**
     * Rebuilds a string char by char, with the operation chosen by index modulo 4: positions 0, 1
     * and 2 are XORed with three fixed int constants and position 3 is bitwise inverted. Each
     * result is cast back to char, which keeps only its low 16 bits.
     */
    private static String decodeString10(String str) {
        final StringBuilder sb = new StringBuilder();
        final char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (cs[i] ^ 0x4b971));
                    break;
                case 1: sb.append((char) (cs[i] ^ 0x59c649e0));
                    break;
                case 2: sb.append((char) (cs[i] ^ 0x6db2ba28));
                    break;
                default: sb.append((char) (~cs[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
