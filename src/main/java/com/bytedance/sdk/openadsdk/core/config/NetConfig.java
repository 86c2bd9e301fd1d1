/*
 * Immutable set of paging, prefetch, thread pool, cache-limit, timeout and retry values. Callers
 * chain setters on the nested CacheConfigBuilder and then call build, which hands the builder to
 * the private constructor. The constructor copies each value out through the builder's static
 * getters. Any value never set keeps Java's default of 0, and no value is range-checked.
 */
package com.bytedance.sdk.openadsdk.core.config;

import androidx.annotation.NonNull;

/**
 * 网络配置模块
 */
public class NetConfig {
    /**
     * 每页显示的项目数量
     */
    public final int pageSize;

    /**
     * 分页加载的总页数
     */
    public final int pageCount;

    /**
     * 预加载数量
     */
    public final int prefetchCount;

    /**
     * 线程池大小
     */
    public final int threadPoolSize;

    /**
     * 数据缓存最大生存时间
     * 单位：毫秒
     */
    public final long maxAgeMillis;

    /**
     * 缓存允许使用的最大存储空间，以字节为单位
     */
    public final long maxBytes;

    /**
     * 连接超时时间
     */
    public final int connectTimeout;

    /**
     * 读取超时时间
     */
    public final int readTimeout;

    /**
     * 写入超时时间
     */
    public final int writeTimeout;

    /**
     * 重试限制次数
     */
    public final int retryLimit;

    /**
     * Private, so instances come only from CacheConfigBuilder.build. Every field is a primitive
     * copied here, so later setter calls on the same builder do not change an already built
     * NetConfig.
     */
    private NetConfig(@NonNull final NetConfig.CacheConfigBuilder builder) {
        pageSize = NetConfig.CacheConfigBuilder.getPageSize(builder);
        pageCount = NetConfig.CacheConfigBuilder.getPageCount(builder);
        prefetchCount = NetConfig.CacheConfigBuilder.getPrefetchCount(builder);
        this.threadPoolSize = NetConfig.CacheConfigBuilder.getThreadPoolSize(builder);
        maxAgeMillis = NetConfig.CacheConfigBuilder.getMaxAgeMillis(builder);
        this.maxBytes = NetConfig.CacheConfigBuilder.getMaxBytes(builder);
        this.connectTimeout = NetConfig.CacheConfigBuilder.getConnectTimeout(builder);
        this.readTimeout = NetConfig.CacheConfigBuilder.getReadTimeout(builder);
        this.writeTimeout = NetConfig.CacheConfigBuilder.getWriteTimeout(builder);
        this.retryLimit = NetConfig.CacheConfigBuilder.getRetryLimit(builder);
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // For each char, index mod 4 selects XOR with one of three constants (indexes 0 to 2) or
        // bitwise NOT (index 3). Only the low 16 bits matter after the char cast.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x2b31d);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x56bdeb6c);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xadbef3e7);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }

    /**
     * Mutable builder whose fields all start at 0. Every setter returns this, so calls can be
     * chained. One builder can be built repeatedly, and each build snapshots its current values.
     * For example, new CacheConfigBuilder().setPageSize(20).setRetryLimit(3).build() gives
     * pageSize 20, retryLimit 3 and 0 everywhere else.
     */
    public static class CacheConfigBuilder {
        private int pageSize;
        private int pageCount;
        private int prefetchCount;
        private int threadPoolSize;
        private long maxAgeMillis;
        private long maxBytes;
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;
        private int retryLimit;

        /**
         * These static getters take the builder as an argument and are how the NetConfig
         * constructor reads the private fields. A null builder throws NullPointerException.
         */
        public static int getPageSize(final NetConfig.CacheConfigBuilder builder) {
            return builder.pageSize;
        }

        public static int getPageCount(final NetConfig.CacheConfigBuilder builder) {
            return builder.pageCount;
        }

        public static int getPrefetchCount(final NetConfig.CacheConfigBuilder builder) {
            return builder.prefetchCount;
        }

        public static int getThreadPoolSize(final NetConfig.CacheConfigBuilder builder) {
            return builder.threadPoolSize;
        }

        public static long getMaxAgeMillis(final NetConfig.CacheConfigBuilder builder) {
            return builder.maxAgeMillis;
        }

        public static long getMaxBytes(final NetConfig.CacheConfigBuilder builder) {
            return builder.maxBytes;
        }

        public static int getConnectTimeout(final NetConfig.CacheConfigBuilder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(final NetConfig.CacheConfigBuilder builder) {
            return builder.readTimeout;
        }

        public static int getWriteTimeout(final NetConfig.CacheConfigBuilder builder) {
            return builder.writeTimeout;
        }

        public static int getRetryLimit(final NetConfig.CacheConfigBuilder builder) {
            return builder.retryLimit;
        }

        /**
         * Accepts any long, including 0 or negative values, without checks.
         */
        public NetConfig.CacheConfigBuilder setMaxBytes(final long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        /**
         * Interpreted as milliseconds according to the field comment in NetConfig. For example,
         * five minutes is 5 * 60 * 1000 = 300000.
         */
        public NetConfig.CacheConfigBuilder setMaxAgeMillis(final long maxAgeMillis) {
            this.maxAgeMillis = maxAgeMillis;
            return this;
        }

        /**
         * Stored unchecked and independent of pageSize. The builder never combines the two values.
         */
        public NetConfig.CacheConfigBuilder setPageCount(final int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public NetConfig.CacheConfigBuilder setPageSize(final int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * This and the read and write timeout setters store the int exactly as given. No unit
         * conversion happens in this class.
         */
        public NetConfig.CacheConfigBuilder setConnectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public NetConfig.CacheConfigBuilder setReadTimeout(final int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public NetConfig.CacheConfigBuilder setWriteTimeout(final int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * Stored unchecked. A negative limit is kept as is.
         */
        public NetConfig.CacheConfigBuilder setRetryLimit(final int retryLimit) {
            this.retryLimit = retryLimit;
            return this;
        }

        /**
         * Stored unchecked. A value of 0 or less is passed straight into the built config.
         */
        public NetConfig.CacheConfigBuilder setThreadPoolSize(final int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public NetConfig.CacheConfigBuilder setPrefetchCount(final int prefetchCount) {
            this.prefetchCount = prefetchCount;
            return this;
        }

        /**
         * Each call returns a new NetConfig holding the builder's values at that moment.
         */
        public NetConfig build() {
            return new NetConfig(this);
        }

        /**
         * 解码混淆字符串
         */
        private static String decrypt(final String url) {
            // Maps chars in cycles of four positions: three XOR constants for indexes 0 to 2 and
            // bitwise NOT for index 3, with the cast to char keeping 16 bits.
            final StringBuilder sb = new StringBuilder();
            final char[] arChar = url.toCharArray();
            char cNext;
            for (int i = 0; i < arChar.length; i++) {
                switch (i % 4) {
                    case 0:
                        cNext = (char) (arChar[i] ^ 0x4a3c5);
                        sb.append(cNext);
                        break;
                    case 3:
                        cNext = (char) ~arChar[i];
                        sb.append(cNext);
                        break;
                    case 1:
                        cNext = (char) (arChar[i] ^ 0x59c3ee1c);
                        sb.append(cNext);
                        break;
                    case 2:
                        cNext = (char) (arChar[i] ^ 0x6bb53830);
                        sb.append(cNext);
                }
            }
            return sb.toString();
        }
    }
}
