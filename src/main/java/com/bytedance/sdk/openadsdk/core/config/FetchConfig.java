/*
 * Groups eleven integer fetch settings, with defaults set in the constructor and plain getters and
 * setters. On/off settings are ints rather than booleans, so any int can be stored in them. The
 * class does not interpret the values; they are only carried. An instance is usable right after
 * construction because every field has a default.
 */
package com.bytedance.sdk.openadsdk.core.config;

/**
 * 预取配置
 */
public class FetchConfig {

    private int fetchMode;      // 预取模式
    private int priorityLevel;  // 优先级
    private int autoPlay;       // 自动播放
    private int maxCacheSize;   // 最大缓存大小
    private int minInterval;    // 最小间隔时间
    private int sampleRate;     // 采样率
    private int preloadEnabled; // 预加载标志
    private int reportEnabled;  // 是否开启上报
    private int errorCount;     // 错误次数
    private int timeoutMs;      // 超时时间（毫秒）
    private int cacheEnabled;   // 缓存开关

    /**
     * Defaults: preload, report and auto-play start at 1 and the cache flag at 0. Sample rate and
     * fetch mode are 1, timeout is 300, and priority is -1. Cache size, interval and error count
     * are 0. A caller that sets nothing gets exactly these values.
     */
    public FetchConfig() {
        this.cacheEnabled = 0;
        this.sampleRate = 1;
        this.preloadEnabled = 1;
        this.reportEnabled = 1;
        this.autoPlay = 1;
        this.maxCacheSize = 0;
        this.minInterval = 0;
        this.errorCount = 0;
        this.timeoutMs = 300;
        // Priority starts at -1, which is below the default of every other field here, so code
        // reading it can tell an unset level from one set to 0.
        this.priorityLevel = -1;
        this.fetchMode = 1;
    }

    public int getFetchMode() {
        return this.fetchMode;
    }

    public int getPriorityLevel() {
        return this.priorityLevel;
    }

    public int getAutoPlay() {
        return this.autoPlay;
    }

    public int getMaxCacheSize() {
        return this.maxCacheSize;
    }

    public int getMinInterval() {
        return this.minInterval;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getPreloadEnabled() {
        return this.preloadEnabled;
    }

    public int getReportEnabled() {
        return this.reportEnabled;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public int getCacheEnabled() {
        return this.cacheEnabled;
    }

    /**
     * Every setter stores its argument unchanged, with no range check: a negative timeout or a
     * flag of 7 is accepted as is.
     */
    public void setFetchMode(int fetchMode_) {
        this.fetchMode = fetchMode_;
    }

    public void setPriorityLevel(int priorityLevel_) {
        this.priorityLevel = priorityLevel_;
    }

    public void setAutoPlay(int autoPlay_) {
        this.autoPlay = autoPlay_;
    }

    public void setMaxCacheSize(int maxCacheSize_) {
        this.maxCacheSize = maxCacheSize_;
    }

    public void setMinInterval(int minInterval_) {
        this.minInterval = minInterval_;
    }

    public void setSampleRate(int sampleRate_) {
        this.sampleRate = sampleRate_;
    }

    public void setPreloadEnabled(int preloadEnabled_) {
        this.preloadEnabled = preloadEnabled_;
    }

    public void setReportEnabled(int reportEnabled_) {
        this.reportEnabled = reportEnabled_;
    }

    public void setErrorCount(int errorCount_) {
        this.errorCount = errorCount_;
    }

    public void setTimeoutMs(int timeoutMs_) {
        this.timeoutMs = timeoutMs_;
    }

    public void setCacheEnabled(int cacheEnabled_) {
        this.cacheEnabled = cacheEnabled_;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // The i % 4 switch picks the transform per char: three XOR constants, then bitwise
        // complement. Only the low 16 bits of each result are kept.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x30f59));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x580d5667));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xe7327aba));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
