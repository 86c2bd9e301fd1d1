/*
 * Records app details from ads as ReportEvent rows in WebResourceCache2, caps that store by
 * dropping the oldest rows, and starts a ResourceCacheManager update when a reported version is
 * newer than the one OfflineConfigStore holds. cacheAdInfo builds a RequestBuilder and passes it
 * to submitEntry, which copies its fields and queues work on ThreadPool. The queued task reaches
 * the synchronized saveEntry through dispatchSave. saveEntry either inserts the event directly or,
 * when the app id or url is missing on a new entry, fetches JSON with requestJson and builds the
 * event from that. Every insert is followed by trimCache.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.applist.RequestBuilder;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.ReportEvent;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.net.ImageLoader;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import app.net.request.RequestFuture;
import app.net.request.StringRequest;
import app.net.http.HttpResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class WebCacheManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile WebCacheManager instance;
    private AtomicBoolean isUpdating = new AtomicBoolean(false);
    private WebCacheManager() {
    }

    public Set<String> getUrlSet(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return WebResourceCache2.getInstance().loadKeysFor(key);
    }

    public static WebCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null) {
                    instance = new WebCacheManager();
                }
            }
        }
        return instance;
    }

    // Once the limit is exceeded, drops the oldest entries until about three quarters of the limit remain.
    private void trimCache() {
        // Without settings no limit is known, so nothing is trimmed.
        if (AppContextProvider.getSettings() == null) {
            return;
        }
        int maxCount = AppContextProvider
                .getSettings()
                .getMaxCacheCount();
        // A zero or negative limit from settings is treated as 100.
        if (maxCount <= 0) {
            maxCount = 100;
        }

        List<ReportEvent> events = WebResourceCache2
                .getInstance()
                .loadAll();
        // At or under the limit the method only logs the limit and the current count.
        if (events.isEmpty() || maxCount >= events.size()) {
            String msg = decodeString("").intern()
                    + maxCount
                    + decodeString("").intern()
                    + events.size();
            Logger.info(decodeString("").intern(), msg);
        } else {
            // TreeMap iterates in ascending timestamp order, so the oldest events come first;
            // events that share a timestamp overwrite each other, leaving only the last one put.
            Map<Long, ReportEvent> sortedEvents = new TreeMap<>();
            for (ReportEvent event : events) {
                sortedEvents.put(event.getTimestamp(), event);
            }

            Set<String> urls = new HashSet<>();
            // Worked example: 130 events with a limit of 100 gives 130 - 75 = 55 to drop, leaving
            // 75; with a limit of 101, 130 - 75.75 = 54.25 truncates to 54.
            int trimSize = (int) (events.size() - (maxCount * 0.75f));
            int count = 0;
            for (Map.Entry<Long, ReportEvent> entry : sortedEvents.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (count >= trimSize) {
                    break;
                }
                // The counter is raised before the null check, so a null event still uses up one
                // slot of the quota.
                count++;
                Long timestamp = entry.getKey();
                ReportEvent event = entry.getValue();
                if (event == null) {
                    continue;
                }

                // The event type holds the title that insertEntry stored, and these titles are the
                // keys passed to removeKeys.
                urls.add(event.getEventType());
            }
            saveUrls(urls);
            isUpdating.set(false);
        }
    }

    public ReportEvent getEntry(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return WebResourceCache2
                .getInstance()
                .loadEntry(url);
    }

    public void cacheAdInfo(AdMaterial adMaterial) {
        if (adMaterial != null && adMaterial.getAppDetail() != null) {
            String title = adMaterial.getAppDetail().getTitle();
            String packageName = adMaterial.getAppDetail().getPackageName();
            String url = adMaterial.getAppDetail().getUrl();
            String appId = adMaterial.getAppDetail().getAppId();
            String extra = adMaterial.getAppDetail().getExtra();
            // The installed version code of the ad's package becomes the session id string, for
            // example 42 becomes "42".
            int versionCode = AppUtils.getVersionCode(adMaterial.getAppPackage());
            RequestBuilder requestBuilder = RequestBuilder
                    .create()
                    .setTitle(title)
                    .setUrl(url)
                    .setPackageName(packageName)
                    .setAppId(appId)
                    .setExtra(extra);
            String msg = decodeString("").intern()
                    + versionCode;
            Logger.info(decodeString("").intern(), msg);
            submitEntry(requestBuilder, versionCode + "");
        }
    }

    private void insertEntry(String sessionId, String title, String url, String packageName, String appId, String extra) {
        ReportEvent event = new ReportEvent()
                .setEventName(sessionId)
                .setEventType(title)
                .setAdId(url)
                .setCreativeId(packageName)
                .setSessionId(appId)
                .setExtra(extra)
                .setTimestamp(System.currentTimeMillis());
        WebResourceCache2.getInstance().save(event);
        trimCache();
    }

    public void submitEntry(final RequestBuilder requestBuilder, final String sessionId) {
        String tag = decodeString("").intern();
        if (requestBuilder == null) {
            Logger.warn(tag, decodeString("").intern());
            return;
        }
        final String title = requestBuilder.title;
        final String packageName = requestBuilder.packageName;
        final String url = requestBuilder.url;
        final String appId = requestBuilder.appId;
        final String extra = requestBuilder.extra;
        // An empty session id falls back to the current CoreManager session.
        final String session = TextUtils.isEmpty(sessionId) ? CoreManager.getInstance().getSessionId() : sessionId;

        // A title is required because saveEntry uses it to look up an existing entry.
        if (TextUtils.isEmpty(title)) {
            Logger.warn(tag, decodeString("").intern());
            return;
        }
        // The builder's fields are copied into final locals first, so the background task does not
        // depend on the builder after this method returns.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dispatchSave(WebCacheManager.this, title, packageName, url, appId, extra, session);
            }
        }, 10);
    }

    /**
     * Synchronized so background saves on this instance run one at a time, which keeps the lookup
     * followed by the insert consistent.
     */
    private synchronized void saveEntry(String title, String packageName, String url, String appId, String extra, String sessionId) {
        ReportEvent event = getEntry(title);
        // An existing entry is replaced only when both app id and url are present; otherwise the
        // method returns before the update check.
        if (event != null) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)) {
                return;
            }
            insertEntry(sessionId, title, url, packageName, appId, extra);
        } else {
            // For a new entry missing its app id or url, the package name value is used as a URL
            // to fetch the missing details.
            if (TextUtils.isEmpty(appId)) {
                saveFromJson(packageName, sessionId, title);
            } else if (TextUtils.isEmpty(url)) {
                saveFromJson(packageName, sessionId, title);
            } else {
                insertEntry(sessionId, title, url, packageName, appId, extra);
            }
        }
        // After an insert or fetch, an update starts if the web cache is not ready or the reported
        // version is newer, which includes the case where nothing is stored yet.
        boolean updateCheck = OfflineConfigStore.isNewerThanStored(extra);
        if (!WebResourceCache.isCacheReady() || updateCheck) {
            ResourceCacheManager.getInstance().doUpdate(true);
        }
    }

    private void saveFromJson(String jsonUrl, String session, String title) {
        if (TextUtils.isEmpty(jsonUrl)) {
            return;
        }
        // Blocks the calling thread until the network request finishes; it is reached here only
        // from the ThreadPool task.
        JSONObject json = requestJson(jsonUrl);
        if (json == null) {
            return;
        }
        String id = json.optString(decodeString("").intern());
        String extra = json.optString(decodeString("").intern());
        String sessionId = json.optString(decodeString("").intern());
        // All three JSON fields must be non-empty, or nothing is saved.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(extra) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        ReportEvent event = new ReportEvent()
                .setEventName(session)
                .setEventType(title)
                .setAdId(id)
                .setCreativeId(jsonUrl)
                .setSessionId(sessionId)
                .setExtra(extra)
                .setTimestamp(System.currentTimeMillis());
        WebResourceCache2.getInstance().save(event);
        trimCache();
        // The update starts only when the fetched version is newer than the stored template name.
        if (OfflineConfigStore.isNewerThanStored(extra)) {
            event.setExtra(extra);
            ResourceCacheManager.getInstance().doUpdate(true);
        }
    }

    public void saveUrls(Set<String> urls) {
        try {
            // A failure inside removeKeys is logged with its message only and does not reach the
            // caller.
            WebResourceCache2.getInstance().removeKeys(urls);
        } catch (Throwable e) {
            String msg = e.getMessage();
            Logger.info(decodeString("").intern(), msg);
        }
    }


    /**
     * Uses the same position-mod-4 scheme as OfflineConfigStore.decodeString, but with different
     * XOR constants.
     */
    private static String decodeString(String enc) {
        StringBuilder out = new StringBuilder();
        char[] data = enc.toCharArray();

        for (int i = 0; i < data.length; i++) {
            switch (i % 4) {
                case 0:
                    out.append((char) (data[i] ^ 0x30223));
                    break;
                case 1:
                    out.append((char) (data[i] ^ 0x56da7122));
                    break;
                case 2:
                    out.append((char) (data[i] ^ 0x15abdee4));
                    break;
                default:
                    out.append((char) ~data[i]);
            }
        }

        return out.toString();
    }

    /**
     * Static bridge that lets the anonymous Runnable in submitEntry call the private synchronized
     * saveEntry.
     */
    public static void dispatchSave(WebCacheManager manager, String title, String packageName, String url,
            String appId, String extra, String sessionId) {
        manager.saveEntry(title, packageName, url, appId, extra, sessionId);
    }

    /**
     * Sends the request with caching turned off on the ImageLoader request queue and waits on the
     * future; returns null on a failed or empty response or a body that is not valid JSON.
     */
    private JSONObject requestJson(String targetUrl) {
        RequestFuture<String> future = RequestFuture.create();
        new StringRequest(0, targetUrl, future).setShouldCache(false).build(ImageLoader.getInstance(AppContextProvider.getContext()).getRequestQueue());
        try {
            HttpResponse creativeResponse = future.getResult();
            if (creativeResponse != null) {
                if (creativeResponse.isSuccess() && creativeResponse.result != null) {
                    return new JSONObject((String) creativeResponse.result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
