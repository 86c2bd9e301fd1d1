package com.bytedance.sdk.openadsdk.cache;

import java.util.List;

/**
 * 缓存仓库
 * @param <T> {@link CacheItem}
 */
public interface CacheStore<T> {
    /**
     * 设置缓存数量
     * @param cacheCount int
     */
    void setCounter(int cacheCount);

    /**
     * 检索缓存
     * @param count int，与type同时有效时限定数量
     * @param type String
     * @return List<T> {@link CacheItem}
     */
    List<T> queryEvents(int count, String type);

    /**
     * 插入缓存
     * @param cacheItem {@link CacheItem}
     */
    void insert(T cacheItem);

    /**
     * @param events List<T> {@link CacheItem}
     * @param status int
     * @param reportTime long
     */
    void deleteAndReport(List<T> events, int status, long reportTime);

    /**
     * 删除
     * @param events List<T> {@link CacheItem}
     */
    void deleteAll(List<T> events);

    /**
     * 返回缓存的数量
     * @return int
     */
    int count();

    /**
     * @param reportTime long
     * @param type int
     */
    void reportMetrics(int type, long reportTime);

    /**
     * 关闭或打开缓存
     * @param enabled boolean
     */
    void setEnabled(boolean enabled);

    boolean isEnabled();
    private static String decodeString(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i]     ^ 0x0002c773));
                    break;
                case 1:
                    builder.append((char) (chars[i]     ^ 0x56ca1384));
                    break;
                case 2:
                    builder.append((char) (chars[i]     ^ 0xdf39c6b1));
                    break;
                default:
                    builder.append((char) ~(chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
