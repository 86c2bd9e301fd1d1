package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** The device's state put into ad events: its network type. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static Integer getState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** The device id the SDK reports: the Android id, or (when allowed) this install's id when the device gives none. */
    public static String getDeviceId(boolean allowInstallId) {
        android.content.Context context = com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext();
        String id = com.bytedance.sdk.openadsdk.core.DeviceInfo.getDeviceId(context);
        return id == null && allowInstallId ? com.bytedance.sdk.openadsdk.core.CoreManager.getInstance().getInstallId() : id;
    }
}
