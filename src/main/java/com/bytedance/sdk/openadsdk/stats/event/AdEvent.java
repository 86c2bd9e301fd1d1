package com.bytedance.sdk.openadsdk.stats.event;

import com.bytedance.sdk.openadsdk.cache.CacheItem;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.stats.payload.JsonSerializable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stats payloads gathered from the SDK's other processes, sent on flush; and the stored ad event item. */
public class AdEvent {
    private final List<JsonSerializable> pending = new ArrayList<>();

    public synchronized void add(JsonSerializable payload) {
        pending.add(payload);
    }

    public void flush() {
        List<JsonSerializable> batch;
        synchronized (this) {
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (JsonSerializable payload : batch) {
            AppContextProvider.getStatsReporter().report(payload, true);
        }
    }

    /** One stored ad event: its id and its JSON. */
    public static class AdEventItem implements CacheItem {
        public final String eventId;
        public final JSONObject data;

        public AdEventItem(String eventId, JSONObject data) {
            this.eventId = eventId;
            this.data = data;
        }

        /** Reads an item from its data's JSON text (getData), under a new id. */
        public static AdEventItem parse(String text) {
            try {
                return new AdEventItem(UUID.randomUUID().toString(), new JSONObject(text));
            } catch (Exception e) {
                return null;
            }
        }

        public String getData() {
            return data == null ? null : data.toString();
        }

        @Override
        public String getKey() {
            return eventId;
        }
    }
}
