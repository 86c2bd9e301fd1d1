package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.Manifest;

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

    /** The event tag of an ad type (when the ad gives none). */
    public static String getTagByType(int adType) {
        return String.valueOf(adType);
    }

    /** The interaction type carried in an ad's extra value; 0 when it carries none. */
    public static int getInteractionType(String extra) {
        return parseInt(extra);
    }

    /** The slot type carried in an ad's extra value; 0 when it carries none. */
    public static int getAdSlotType(String extra) {
        return parseInt(extra);
    }

    /** A slot's code id as a number; 0 when it is not one. */
    public static int parseCodeId(String codeId) {
        return parseInt(codeId);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens the deeplink in the app that handles it; false when there is no link or no such app. */
    public static boolean tryOpenDeeplink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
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
