package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import org.json.JSONObject;

/**
 * The app's receiver of the updater's statistics events.
 */
public interface StatisticCallback {
    void onEvent(String name, JSONObject data);
}
