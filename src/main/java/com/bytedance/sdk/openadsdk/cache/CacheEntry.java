/*
 * Represents one cached analytics event as a string id plus a JSON payload, built by one of two
 * factories and converted to and from a JSON wrapper text. create and createWithDurations each
 * pair a fresh random UUID with a payload built from the caller's values, the current time and the
 * install id from CoreManager, then merge the caller's extra object on top. toJson and parse
 * convert between an entry and a two-field JSON object. getKey exposes the id that stores use to
 * address the entry.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 通用缓存实体
 */
public class CacheEntry implements CacheItem {

    /**
     * Entries made by the factories get a random UUID here, while parse takes it from stored text.
     * getKey returns this value.
     */
    public final String eventId;
    public final JSONObject data;


    /**
     * 创建缓存对象
     * @param context Context
     * @param tag String
     * @param label String
     * @param category String
     * @param extra JSONObject
     * @return CacheEntry
     */
    public static CacheEntry create(Context context, String tag, String label, String category, JSONObject extra) {
        String eventId = UUID.randomUUID().toString();
        JSONObject data = buildPayload(context, tag, label, category, extra);
        return new CacheEntry(eventId, data);
    }

    /**
     * 创建包含持续时长指标的缓存对象
     */
    public static CacheEntry createWithDurations(String tag, String label, String category, long durationMs,
            long videoTimeMs, JSONObject extra) {
        String eventId = UUID.randomUUID().toString();
        JSONObject data = buildDurationPayload(tag, label, category, durationMs, videoTimeMs, extra);
        return new CacheEntry(eventId, data);
    }

    /**
     * 通用缓存实体
     * @param eventId String
     * @param data JSONObject
     */
    public CacheEntry(String eventId, JSONObject data) {
        this.eventId = eventId;
        this.data = data;
    }

    /**
     * Returns null instead of throwing in four cases: empty text, text that is not JSON, a missing
     * or empty id field, or a missing object field. Any Throwable raised while parsing is
     * swallowed.
     */
    public static CacheEntry parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(text);
            String key = root.optString(decodeString("").intern(), null);
            JSONObject payload = root.optJSONObject(decodeString("").intern());
            if (TextUtils.isEmpty(key) || payload == null) {
                return null;
            }
            return new CacheEntry(key, payload);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Returns null when the entry has no id or no payload, so callers must handle a null string. A
     * failing put is ignored, and the partly filled object is still returned as text.
     */
    public String toJson() {
        if (TextUtils.isEmpty(eventId) || data == null) {
            return null;
        }
        JSONObject root = new JSONObject();
        try {
            root.put(decodeString("").intern(), eventId);
            root.put(decodeString("").intern(), data);
        } catch (Throwable ignored) {
        }
        return root.toString();
    }

    @Override
    public String getKey() {
        return eventId;
    }

    /**
     * 构建事件数据，extra中的字段会合并进来
     */
    private static JSONObject buildPayload(Context context, String tag, String label, String category, JSONObject extra) {
        String provider = decodeString("").intern();
        String tagField = decodeString("").intern();
        String labelField = decodeString("").intern();
        String creativeField = decodeString("").intern();
        String adIdField = decodeString("").intern();
        String timeField = decodeString("").intern();
        String networkField = decodeString("").intern();
        String installIdField = decodeString("").intern();
        JSONObject json = new JSONObject();
        try {
            // This uses put rather than putOpt, so the timestamp is always written. The putOpt
            // calls below skip null values.
            json.put(timeField, System.currentTimeMillis());
            json.putOpt(tagField, tag);
            json.putOpt(labelField, label);
            json.putOpt(provider, decodeString("").intern());
            try {
                // category must be a decimal long. "123" becomes 123, while "abc" or null makes
                // parseLong throw NumberFormatException, and the field is then set to 0.
                json.putOpt(adIdField, Long.parseLong(category));
            } catch (NumberFormatException nfe) {
                json.putOpt(adIdField, 0L);
            }
            json.putOpt(creativeField, decodeString("").intern());
            json.putOpt(networkField, NetworkUtils.getNetworkType(context));
            json.putOpt(installIdField, CoreManager.getInstance().getInstallId());
            // append extra data
            if (extra != null) {
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.putOpt(key, extra.opt(key));
                }
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Unlike buildPayload, this needs no Context. It keeps category as the given string and
     * records both durations as numbers.
     */
    private static JSONObject buildDurationPayload(String tag, String label, String category, long durationMs,
            long videoTimeMs, JSONObject extra) {
        String timeField = decodeString("").intern();
        String labelField = decodeString("").intern();
        String categoryField = decodeString("").intern();
        String tagField = decodeString("").intern();
        String durationField = decodeString("").intern();
        String providerField = decodeString("").intern();
        String videoTimeField = decodeString("").intern();
        String installIdField = decodeString("").intern();
        JSONObject json = new JSONObject();
        try {
            json.put(timeField, System.currentTimeMillis());
            json.putOpt(labelField, label);
            json.putOpt(categoryField, category);
            json.putOpt(tagField, tag);
            json.putOpt(durationField, durationMs);
            json.putOpt(providerField, decodeString("").intern());
            json.putOpt(videoTimeField, videoTimeMs);
            json.putOpt(installIdField, CoreManager.getInstance().getInstallId());
            // append extra data
            if (extra != null) {
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.putOpt(key, extra.opt(key));
                }
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Builds the result one char at a time. In each group of four, chars at positions 0, 1 and 2
     * are XORed with the constant for that position, and position 3 is bitwise inverted. Each
     * result is cast back to a 16-bit char, so the output has the input's length.
     */
    private static String decodeString(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i]     ^ 0x0002f0b5));
                    break;
                case 1:
                    builder.append((char) (chars[i]     ^ 0x56d83e86));
                    break;
                case 2:
                    builder.append((char) (chars[i]     ^ 0x13bcd66a));
                    break;
                default:
                    builder.append((char) ~(chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
