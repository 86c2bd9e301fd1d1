package com.bytedance.sdk.openadsdk.utils;

import java.util.UUID;

/** App-level helpers of the ad SDK. */
public final class AppUtils {
    private AppUtils() {
    }

    /** The device id when no other is given. */
    public static String getDefaultDeviceId() {
        return com.bytedance.sdk.openadsdk.core.DeviceInfo.getDeviceId(com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext());
    }

    /** A new unique id (request ids). */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
