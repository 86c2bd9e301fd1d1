/*
 * Answers whether the app holds a permission. On API 19 and above it asks AppOpsManager for the
 * mode of an op name derived from the permission. Below that it asks PackageManager whether the
 * permission is granted to this package. hasPermission is the only public entry, and the two
 * private checks share only the log tag. The strings used for logging, comparison and the service
 * lookup come from decode.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bytedance.sdk.openadsdk.utils.Logger;

public class PermissionChecker2 {
    private static final String TAG;

    static {
        TAG = "";
    }

    public static boolean hasPermission(Context context, String permission) {
        // API 19 is the level at which AppOpsManager became available, which matches the
        // RequiresApi annotation on hasAppOpPermission.
        if (Build.VERSION.SDK_INT >= 19) {
            return hasAppOpPermission(context, permission);
        } else return checkManifestPermission(context, permission);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean hasAppOpPermission(Context context, String permission) {
        Logger.log(TAG, decode("").intern() + permission);
        String opName;
        int mode;
        try {
            // Known permissions map to fixed op names, the rest are derived from the permission name
            if (permission.equals(decode("").intern())) {
                opName = decode("").intern();
            } else if (permission.equals(decode("").intern())) {
                opName = decode("").intern();
            } else if (permission.equals(decode("").intern())) {
                opName = decode("").intern();
            } else {
                // For any other permission, the first match of one decoded pattern is replaced and
                // the result is lower-cased, so the op name depends entirely on the permission
                // string passed in.
                opName = permission.replaceFirst(decode("").intern(), decode("").intern()).toLowerCase();
            }

            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(decode("").intern());
            // Any exception from the service lookup or checkOp, including a null service, skips
            // straight to the catch below.
            mode = appOpsMgr.checkOp(opName, Binder.getCallingUid(), context.getPackageName());
            Logger.log(TAG, decode("").intern() + mode + decode("").intern() + opName);
        } catch (Exception e) {
            Logger.log(TAG, decode("").intern() + e);
            // If the mode cannot be determined, the permission counts as held, so false comes back
            // only when checkOp succeeded.
            return true;
        }
        // Every mode other than MODE_ALLOWED leads to false, MODE_DEFAULT included.
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        // This block only logs and does not change the false result.
        try {
            Logger.log(TAG, decode("").intern() + opName);
        } catch (Exception e) {
            Logger.log(TAG, decode("").intern() + e);
        }
        return false;
    }

    /**
     * Used below API 19. Any value other than PERMISSION_GRANTED counts as not held.
     */
    private static boolean checkManifestPermission(Context context, String permission) {
        return context.getPackageManager()
                .checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps each char by its position modulo 4: positions 0 to 2 are XORed with their own constant
     * and position 3 is bitwise inverted. The char cast cuts each result to 16 bits, and the
     * output has the same length as the input.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x27db5));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x56ae5ce2));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x78bc9c0c));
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
