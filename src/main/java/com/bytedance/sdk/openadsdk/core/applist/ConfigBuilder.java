package com.bytedance.sdk.openadsdk.core.applist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConfigBuilder {
    public int startOffset;
    public int endOffset;
    public int maxCount = 20;
    public int tagId = -1;
    public int flags;
    public int timeoutMillis = 1500;
    public int concurrency = 2;
    public int pollMode = 2;
    public int minInterval = -1;
    public int networkType = -1;
    public int lowerBound = -1;
    public int queueSize = 3;
    public int batchSize = 1;
    public int cacheMode = 1;
    public int maxRetry = 2;
    public int enableLog = 1;
    public int enableUpload = 1;
    public int sampleRate = 100;
    public int offsetMs = 0;
    public int threadCount = 2;
    public int priority = 1;
    public int retryCount = 5;
    public int limitCount = -1;
    public int preload = 1;
    public String url;
    public List<String> keys;

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public ConfigBuilder setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        return this;
    }

    public ConfigBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ConfigBuilder setTagId(int tagId) {
        this.tagId = tagId;
        return this;
    }

    public ConfigBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public ConfigBuilder setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public ConfigBuilder setConcurrency(int concurrency) {
        this.concurrency = concurrency;
        return this;
    }

    public ConfigBuilder setPollMode(int pollMode) {
        this.pollMode = pollMode;
        return this;
    }

    public ConfigBuilder setMinInterval(int minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    public ConfigBuilder setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    public ConfigBuilder setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
        return this;
    }

    public ConfigBuilder setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        return this;
    }

    public ConfigBuilder setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public ConfigBuilder setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public ConfigBuilder setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public ConfigBuilder setEnableLog(int enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public ConfigBuilder setEnableUpload(int enableUpload) {
        this.enableUpload = enableUpload;
        return this;
    }

    public ConfigBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public ConfigBuilder setOffsetMs(int offsetMs) {
        this.offsetMs = offsetMs;
        return this;
    }

    public ConfigBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public ConfigBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ConfigBuilder setPreload(int preload) {
        this.preload = preload;
        return this;
    }

    public ConfigBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ConfigBuilder setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    public ConfigBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ConfigBuilder setKeys(JSONArray keysArray) {
        if (keysArray != null && keysArray.length() != 0) {
            keys = new ArrayList<>();
            try {
                for (int i = 0; i < keysArray.length(); i++) {
                    keys.add(keysArray.get(i).toString());
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        return this;
    }

    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x598a2));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5a197e03));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xd5616620));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
