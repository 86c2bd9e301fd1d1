/*
 * Maps the active network to one of four labels: "none", "wifi", "mobile" or "unknown".
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network access type sent with checks and statistics.
 */
public class DeviceInfo {
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A missing connectivity service, no active network, or a network that is not yet
            // connected all give "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other transports, such as ethernet, and any exception during the query give
            // "unknown".
            return "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
