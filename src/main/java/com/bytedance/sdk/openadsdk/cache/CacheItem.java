/*
 * Entry held by the upload cache; getKey lets pending lists skip repeats.
 */
package com.bytedance.sdk.openadsdk.cache;

public interface CacheItem<T> {

    String getKey();
}
