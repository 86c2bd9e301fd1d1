package com.bytedance.sdk.openadsdk.stats.event;

import com.bytedance.sdk.openadsdk.cache.CacheItem;

import org.json.JSONObject;

/** Ad events kept for a batched upload. */
public class AdEvent {
    /** One stored ad event: its id and its JSON. */
    public static class AdEventItem implements CacheItem {
        public final String eventId;
        public final JSONObject data;

        public AdEventItem(String eventId, JSONObject data) {
            this.eventId = eventId;
            this.data = data;
        }

        @Override
        public String getKey() {
            return eventId;
        }
    }
}
