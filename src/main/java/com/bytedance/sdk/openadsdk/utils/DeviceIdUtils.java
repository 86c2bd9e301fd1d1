package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** The device id the SDK sends with its settings request and service reports. */
public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /** The Android id; null when the device gives none. */
    public static DeviceIdInfo getDeviceIdInfo(Context context) {
        String id = com.bytedance.sdk.openadsdk.core.DeviceInfo.getDeviceId(context);
        return id == null ? null : new DeviceIdInfo(id, "android_id");
    }
}
