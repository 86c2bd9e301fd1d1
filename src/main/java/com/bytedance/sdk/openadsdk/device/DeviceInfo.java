/*
 * Static getters read device facts from Build and secure settings, and app facts from the package
 * manager. App lookups go through AppContextProvider and give null, or 0 for the build number,
 * when no context is available or the package is not found. The device id instead uses the context
 * the caller passes in.
 */
package com.bytedance.sdk.openadsdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

/** The device and app facts an ad template is given. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The Android API level. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppName() {
        Context context = AppContextProvider.getContext();
        return context == null ? null : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    public static long getAppBuildVersion() {
        PackageInfo info = packageInfo();
        // getLongVersionCode exists only from API level 28 on.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID through the given context, not the provider's context.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo packageInfo() {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
