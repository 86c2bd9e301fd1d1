package com.bytedance.sdk.openadsdk.utils;

import android.Manifest;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;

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

    /** Whether an ad's app may be downloaded: the app must be allowed to use the network. */
    public static boolean hasDownloadPermission(Context context, String adId) {
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.INTERNET);
    }

    /** Whether an ad's app download is still running. */
    public static boolean isDownloadPending(Context context, String adId) {
        return StringUtils2.isProcessing(adId);
    }

    /** The version code of an installed app, or 0. */
    public static int getVersionCode(String packageName) {
        try {
            return com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }
}
