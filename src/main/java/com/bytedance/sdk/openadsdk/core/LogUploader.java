/*
 * Turns stored events into one JSON array and POSTs it, or POSTs a single prepared object, to the
 * adsdk.server system property with /log appended. StatsUploader uses the same post method. Every
 * outcome, including network errors, comes back as a LoadResult instead of a thrown exception.
 */
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.LoadResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The ad event uploader: POSTs a batch as JSON to the ad server's log endpoint (setting adsdk.server). */
public class LogUploader implements CacheProvider<CacheEntry> {
    static final String PATH = "/log";

    @Override
    public LoadResult load(List<CacheEntry> items) {
        JSONArray events = new JSONArray();
        // Entries whose toJson is null or isn't a valid JSON object are dropped without notice, so
        // the array can hold fewer events than items. An empty list posts "[]".
        for (CacheEntry entry : items) {
            String json = entry.toJson();
            if (json != null) {
                try {
                    events.put(new JSONObject(json));
                } catch (Exception ignored) {
                }
            }
        }
        return post(PATH, events.toString());
    }

    @Override
    public LoadResult parse(JSONObject payload) {
        return post(PATH, payload.toString());
    }

    /** POSTs a JSON body to a path of the ad server. */
    static LoadResult post(String path, String body) {
        String server = System.getProperty(SdkNetParams.SERVER_PROPERTY);
        // When the property is unset, a failed result with code -1 comes back and no connection is
        // opened.
        if (server == null) {
            return new LoadResult(false, -1, "no server", false);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // For codes of 400 and above, getInputStream would throw, so the error stream is read
            // instead. That stream may be null, which gives an empty message.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String message = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            // Success means a 2xx code only. A 304, for example, has its body read but still
            // counts as a failure.
            return new LoadResult(code >= 200 && code < 300, code, message, false);
        } catch (Exception e) {
            return new LoadResult(false, -1, String.valueOf(e), false);
        } finally {
            // Runs on both success and failure, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }
}
