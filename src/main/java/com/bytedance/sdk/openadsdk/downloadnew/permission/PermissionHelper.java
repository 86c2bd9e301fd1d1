/*
 * Answers the downloader library's permission checks and requests, adding a gate from the SDK's
 * custom controller. For one specific permission name, compared without case, both hasPermission
 * and requestPermissions refuse when the controller disallows external writes. Otherwise checks go
 * to PermissionManager. Requests go to PermissionUtils under a key built from hash codes, and
 * results go to the caller's listener and are also reported to DownloadEventReporter.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;
import com.bytedance.sdk.openadsdk.stats.DownloadEventReporter;
import com.bytedance.sdk.openadsdk.utils.PermissionUtils;

import ext.download.lib.api.config.handler.PermissionCallback;
import ext.download.lib.api.config.handler.PermissionResultListener;
import ext.download.lib.util.DownloadUtils;

import java.lang.ref.WeakReference;

public class PermissionHelper implements PermissionCallback {

    private final WeakReference<Context> contextRef;

    private static String decodeString(String string_decrypt) {
        StringBuilder string_decrypt_builder = new StringBuilder();
        char[] string_decrypt_array = string_decrypt.toCharArray();
        for (int string_decrypt_index = 0; string_decrypt_index < string_decrypt_array.length; string_decrypt_index++) {
            switch (string_decrypt_index % 4) {
                case 0: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x24a1b)); // Integer mask.
                    break;
                case 1: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x569ee0a3)); // Integer mask.
                    break;
                case 2: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x43c607e3)); // Integer mask.
                    break;
                default: // Mask method.
                    string_decrypt_builder.append((char) ~string_decrypt_array[string_decrypt_index]);
                    break;
            }
        }
        return string_decrypt_builder.toString();
    }

    public PermissionHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // The controller gate applies only to that one name; a null controller means no
        // restriction.
        if (decodeString("").intern().equalsIgnoreCase(permission)) {
            TTCustomController cc = CoreManager.getInstance().getCustomController();
            if (cc != null && !cc.isCanUseWriteExternal()) {
                return false;
            }
        }
        if (context == null) {
            // A null context falls back to the application context, so a check never needs an
            // Activity.
            context = AppContextProvider.getContext();
        }
        return PermissionManager.getInstance().hasPermission(context, permission);
    }

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull final String[] permissions, final PermissionResultListener callback) {
        // A null or empty array skips the gate and goes straight to the SDK-level branch below.
        if (permissions != null && permissions.length > 0) {
            boolean specifiedPermission = false;
            int i = 0;
            int length = permissions.length;
            // Stops at the first element matching the gated name; later elements are not examined.
            while (true) {
                if (i >= length) {
                    break;
                } else if (decodeString("").intern().equalsIgnoreCase(permissions[i])) {
                    specifiedPermission = true;
                    break;
                } else {
                    i++;
                }
            }
            if (specifiedPermission) {
                TTCustomController cc2 = CoreManager.getInstance().getCustomController();
                // The early denial needs a non-null callback; with a null callback the request
                // goes on to the normal path below even when the controller forbids it.
                if (cc2 != null && callback != null && !cc2.isCanUseWriteExternal()) {
                    callback.onDenied(decodeString(""));
                    return;
                }
            }
        }
        // Requests run on devices below API 23 or when the activity targets SDK 23 or higher. A
        // target below 23 on a newer device is reported granted at once, without asking.
        if (Build.VERSION.SDK_INT < 23 || DownloadUtils.ActivityTargetSdk.getTargetSdkVersion(activity) >= 23) {
            if (permissions != null && permissions.length > 0) {
                // The key is this helper's hashCode plus each permission's hashCode, summed in a
                // long so it cannot wrap; for example 100 plus hashes 5 and 7 gives key 112. Order
                // does not matter, so the same set from the same helper yields the same key.
                long requestCode = ((long) hashCode()) + 0;
                for (String s : permissions) {
                    requestCode += (long) s.hashCode();
                }
                PermissionUtils.requestPermissions(String.valueOf(requestCode), permissions, new PermissionUtils.PermissionListener() {
                    @Override
                    public void onGranted() {
                        PermissionResultListener permissionResultListener = callback;
                        if (permissionResultListener != null) {
                            permissionResultListener.onGranted();
                        }
                        // Success is reported for the whole array, while a denial below reports
                        // only the one permission passed back.
                        DownloadEventReporter.getInstance().reportPermissionResult(true, permissions);
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionResultListener permissionResultListener = callback;
                        if (permissionResultListener != null) {
                            permissionResultListener.onDenied(permission);
                        }
                        DownloadEventReporter.getInstance().reportPermissionResult(false, new String[]{permission});
                    }
                });
            } else if (callback != null) {
                callback.onGranted();
            }
        } else if (callback != null) {
            callback.onGranted();
        }
    }
}
