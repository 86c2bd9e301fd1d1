/*
 * An eagerly created singleton that keeps the latest list of reasons per ad in a ConcurrentHashMap
 * keyed by String.valueOf of the ad's unique key. Each submit for the same ad replaces the earlier
 * list, and each submit writes a debug log line.
 */
package com.bytedance.sdk.openadsdk.dislike;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the "not interested" reasons the user gave, per ad. */
public final class DislikeManager {
    private static final DislikeManager INSTANCE = new DislikeManager();

    private final Map<String, List<FilterWord>> reasons = new ConcurrentHashMap<>();

    private DislikeManager() {
    }

    public static DislikeManager getInstance() {
        return INSTANCE;
    }

    public void submit(AdMaterial material, List<FilterWord> words) {
        if (material == null) {
            return;
        }
        // The list is copied, so later edits to the caller's list do not change what is stored.
        // Null words become an empty list, because ConcurrentHashMap rejects null values.
        reasons.put(String.valueOf(material.getUniqueKey()), words == null ? new ArrayList<>() : new ArrayList<>(words));
        Logger.debug(Logger.TAG, "dislike of ad " + material.getUniqueKey() + ": " + (words == null ? 0 : words.size()) + " reasons");
    }
}
