/*
 * Wraps the runtime permission request and the per-process permission check, so callers do not
 * branch on the API level themselves.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;

public class PermissionCompat {
    public PermissionCompat() {
    }

    /**
     * Below API 23 this does nothing, and no result is delivered for the request.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }

    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // A null permission is rejected with IllegalArgumentException even though the parameter is
        // marked NonNull, because the annotation is not enforced at run time.
        if (permission == null) {
            throw new IllegalArgumentException(decode("").intern());
        } else {
            try {
                // Checks against this process's own pid and uid, so the answer is about the
                // calling app.
                return context.checkPermission(permission, Process.myPid(), Process.myUid());
            } catch (Throwable e) {
                e.printStackTrace();
                // If the check itself throws, API 23 and above report denied and older levels
                // report granted, because before API 23 permissions are granted at install.
                return Build.VERSION.SDK_INT >= 23 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * Uses the same position-based transform as the other decode helpers, with different XOR
     * constants for positions 0 to 2.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x1d53d));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x56749da5));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xa8a7aae9));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
