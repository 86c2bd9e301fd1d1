/*
 * Reports whether the device has a connected active network, treating a null context as offline.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** Whether uploads may run now. */
public class LocationStrategy {
    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isConnected(context);
    }
}
