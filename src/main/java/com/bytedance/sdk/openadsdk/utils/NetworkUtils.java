/*
 * Classifies the device's active network from ConnectivityManager's NetworkInfo, re-reading it on
 * each query. It reports none when disconnected and Wi-Fi or mobile otherwise, and answers whether
 * the network is Wi-Fi or LTE. A failed lookup counts as no network.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The kind of network the device is on. */
public final class NetworkUtils {
    /**
     * getNetworkType returns only these three codes; WIFI is 4, and 2 and 3 never occur.
     */
    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 4;

    private NetworkUtils() {
    }

    private static NetworkInfo active(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            // A missing service or any thrown error is treated as having no active network.
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean is4G(Context context) {
        NetworkInfo info = active(context);
        // Only the LTE subtype passes; other mobile subtypes return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
