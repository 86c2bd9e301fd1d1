package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** The device's state put into ad events: its network type. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static Integer getState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
