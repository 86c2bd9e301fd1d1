/*
 * Reads the device's Android ID from secure settings, or returns null when no context is given.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.provider.Settings;

/** The device id the ad SDK reports. */
public class DeviceInfo {
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
