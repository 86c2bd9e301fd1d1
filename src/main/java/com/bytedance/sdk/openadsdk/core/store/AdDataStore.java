package com.bytedance.sdk.openadsdk.core.store;

import android.content.Context;

/** Keeps a named number of the ad SDK (in its own preferences). */
public final class AdDataStore {
    private static final String FILE = "tt_ad_data_store";

    private AdDataStore() {
    }

    public static void save(Context context, String key, long value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
