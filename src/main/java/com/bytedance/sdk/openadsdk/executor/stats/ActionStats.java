/*
 * Accumulates duration, payload and sample totals for one named action and turns them into a JSON
 * object of averages. Callers add to the totals through addDuration, addPayload and addSamples.
 * They keep the maximum themselves through getMaxDuration and setMaxDuration, then call toJson,
 * which yields null until at least one sample has been counted.
 */
package com.bytedance.sdk.openadsdk.executor.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionStats {

    private int type = 0;

    private int status = 0;

    private long startTime = 0;

    /**
     * A sum over all samples, which toJson divides by sampleCount to report an average.
     */
    private long totalDuration = 0L;

    private long maxDuration = 0L;

    private long totalPayload = 0L;

    private int sampleCount = 0;

    /**
     * The constructor does not set this field, so it stays 0 until setErrorCount is called.
     */
    private int errorCount;

    private final String name;

    public ActionStats(String name, int type, int status, long startTime, long totalDuration, long maxDuration, long totalPayload, int sampleCount) {
        this.name = name;
        this.type = type;
        this.status = status;
        this.startTime = startTime;
        this.totalDuration = totalDuration;
        this.maxDuration = maxDuration;
        this.totalPayload = totalPayload;
        this.sampleCount = sampleCount;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Guards the divisions below; with zero samples, the float division would produce
            // Infinity or NaN.
            if (this.sampleCount <= 0) {
                return null;
            }

            json.put(decodeString("").intern(), this.name);
            json.put(decodeString("").intern(), this.type);
            json.put(decodeString("").intern(), this.status);
            json.put(decodeString("").intern(), this.errorCount);
            json.put(decodeString("").intern(), this.startTime);
            // 累计时长与累计负载按样本数取平均
            json.put(decodeString("").intern(), (long) (1f * this.totalDuration / this.sampleCount));
            json.put(decodeString("").intern(), this.maxDuration);
            json.put(decodeString("").intern(), (long) (1f * this.totalPayload / this.sampleCount));
            json.put(decodeString("").intern(), this.sampleCount);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getMaxDuration() {
        return this.maxDuration;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public void addDuration(long duration) {
        this.totalDuration += duration;
    }

    /**
     * Overwrites rather than compares, so the caller must check getMaxDuration first to keep a
     * true maximum.
     */
    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void addPayload(long payload) {
        this.totalPayload += payload;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Adds to the count, so a negative argument can bring it to zero or below and make toJson
     * return null.
     */
    public void addSamples(int sampleCount) {
        this.sampleCount += sampleCount;
    }

    /**
     * Character transform by position modulo 4 with its own keys.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x4bc9d));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59d042a9));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x79692ccb));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
