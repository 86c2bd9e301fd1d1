package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

/** The id this install goes by toward the ad server (the event reporter tags prefetches and stats with it). */
public final class DeviceIdHelper {
    private DeviceIdHelper() {
    }

    public static String getId(Context context) {
        return context == null ? null : CoreManager.getInstance().getInstallId();
    }
}
