/*
 * Answers a permission request at once by checking the permissions with PermissionManager against
 * the app context. No request is shown to the user.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;

/** Answers a permission request made without an activity: granted when the app holds every permission. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public interface PermissionListener {
        void onGranted();

        void onDenied(String permission);
    }

    public static void requestPermissions(String key, String[] permissions, PermissionListener listener) {
        Context context = AppContextProvider.getContext();
        // Stops at the first missing permission, so onDenied runs at most once and names only that
        // one. An empty array grants.
        for (String p : permissions) {
            if (!PermissionManager.getInstance().hasPermission(context, p)) {
                listener.onDenied(p);
                return;
            }
        }
        // Reached only when every permission is held.
        listener.onGranted();
    }
}
