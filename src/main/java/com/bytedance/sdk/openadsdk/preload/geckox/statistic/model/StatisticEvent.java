/*
 * Carries the network, HTTP and timing facts of one check request as public fields for reporting.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.Map;

/**
 * The statistics event of one check request.
 */
public class StatisticEvent {
    public String networkType;
    public int httpCode;
    public String errorMsg;
    public String headerInfo;
    public String localInfo;
    public String deploymentInfo;
    public String customInfo;
    public String url;
    public long startTime;
    public long duration;
    public long endTime;
    public String extra;

    /**
     * Writes one "name: value" line per header, each ending in a newline, in the map's iteration
     * order; for example, {a=1} gives "a: 1\n". A null map gives null.
     */
    public static String formatHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }
}
