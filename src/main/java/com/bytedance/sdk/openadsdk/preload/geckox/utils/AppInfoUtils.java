/*
 * Reads the app's display label and package name from the Context.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app.
 */
public class AppInfoUtils {
    /**
     * Returns the label as text, or null when the label is null or any lookup throws.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? null : label.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // names this app's own files (the statistics database)
    public static String getIdentifier(Context context) {
        return context.getPackageName();
    }
}
