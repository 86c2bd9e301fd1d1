package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.LoadResult;

import org.json.JSONObject;

import java.util.List;

/** Uploads a batch of stored items to the ad server's log endpoint. */
public interface CacheProvider<T> {
    LoadResult load(List<T> items);

    LoadResult parse(JSONObject payload);
}
