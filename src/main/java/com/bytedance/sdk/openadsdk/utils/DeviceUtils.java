package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;

/** Device traits the SDK branches on. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** ROMs that can deny a granted permission through AppOps, so both must be checked. */
    public static boolean needsAppOpsCheck() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
