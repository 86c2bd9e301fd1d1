/*
 * Forwards a show or click of a loaded ad to the SDK's event manager as a cache entry, keyed by
 * the given tag and label and by the ad's "id" field. When that manager is not a CacheWorker, the
 * event is dropped without any error.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.CacheWorker;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.SdkService;

import org.json.JSONObject;

/** Hands the shows and clicks of the loaded ads to the SDK's event store and batch upload. */
final class AdEventLog {
    static final String TAG_SPLASH = "splash_ad";
    static final String TAG_INTERACTION = "interaction_ad";
    static final String SHOW = "show";
    static final String CLICK = "click";

    private AdEventLog() {
    }

    @SuppressWarnings("unchecked")
    static void report(Context context, String tag, String label, JSONObject ad) {
        SdkService events = AppContextProvider.getEventManager();
        // A null manager fails this check too. An ad without an "id" gets a null id in its entry.
        if (events instanceof CacheWorker) {
            ((CacheWorker<CacheEntry>) events).enqueue(CacheEntry.create(context, tag, label, ad.optString("id", null), ad));
        }
    }
}
