package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;

/** The device's make and model, for stats and tracking-URL macros. */
public class DeviceInfo2 {
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getInfo() {
        return getDeviceInfo();
    }
}
