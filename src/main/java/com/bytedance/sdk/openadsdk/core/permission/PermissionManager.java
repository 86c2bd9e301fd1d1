/*
 * Keeps one shared instance that tracks the permissions the app knows about, checks them, and runs
 * runtime permission requests for PermissionCallback objects. requestPermissions registers the
 * callback and reports immediate states through onPermissionState. It then either finishes at once
 * or asks the system through PermissionCompat. onRequestPermissionsResult later corrects the
 * system results with an app-ops check and passes them to notifyCallbacks. The set built at
 * construction decides whether a permission is reported as NOT_FOUND, and between request and
 * result the two callback lists hold the same callbacks strongly and weakly.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限管理类
 */
public class PermissionManager {

    private static final String TAG = "";
    private static PermissionManager instance;
    /**
     * Filled once in the static block with resource ids that ResourceUtils looks up by decoded
     * keys.
     */
    private final static Map<String, Integer> permissionOps;
    /**
     * Holds the permission names known to the app, not the granted ones: on API above 28, those
     * the package requests in its manifest, otherwise every constant of Manifest.permission. A
     * permission absent from this set is reported as NOT_FOUND and never requested.
     */
    private final Set<String> grantedPermissions = new HashSet<>(1);
    /**
     * Callbacks to notify when results arrive. A callback leaves this list when it returns true
     * from onPermissionResult, when its target is collected, or through removeCallback.
     */
    private final List<WeakReference<PermissionCallback>> weakCallbacks = new ArrayList<>(1);
    /**
     * Strong references that keep each pending callback alive until a result is delivered or
     * removeCallback runs. After that, only the weak list refers to them.
     */
    private final List<PermissionCallback> callbacks = new ArrayList<>(1);

    static {
        // Runs when the class is first used. Each lookup uses whatever context AppContextProvider
        // returns at that moment.
        permissionOps = new HashMap<>();
        Context context = AppContextProvider.getContext();
        String lookupKey = decode("").intern();
        Integer permissionOp = ResourceUtils.getResourceId(context, lookupKey);
        permissionOps.put(decode("").intern(), permissionOp);
        // The id for lookupKey is looked up twice and stored under two map keys. secondLookupKey
        // is used the same way, with its second entry added only on API 16 and above.
        permissionOp = ResourceUtils.getResourceId(AppContextProvider.getContext(), lookupKey);
        permissionOps.put(decode("").intern(), permissionOp);
        permissionOp = ResourceUtils.getResourceId(AppContextProvider.getContext(), decode("").intern());
        permissionOps.put(decode("").intern(), permissionOp);
        Context otherContext = AppContextProvider.getContext();
        String secondLookupKey = decode("").intern();
        permissionOp = ResourceUtils.getResourceId(otherContext, secondLookupKey);
        permissionOps.put(decode("").intern(), permissionOp);
        if (Build.VERSION.SDK_INT >= 16) {
            permissionOp = ResourceUtils.getResourceId(AppContextProvider.getContext(), secondLookupKey);
            permissionOps.put(decode("").intern(), permissionOp);
        }
    }

    /**
     * Private, so getInstance is the only way to build the manager. grantedPermissions is filled
     * here once and not re-read later.
     */
    private PermissionManager() {
        initPermissions();
    }

    public static PermissionManager getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private synchronized void initPermissions() {
        // API 29 and above read the manifest's requested permissions. Lower levels fall back to
        // every public field of Manifest.permission.
        if (Build.VERSION.SDK_INT > 28) {
            loadRequestedPermissions();
        } else {
            Field[] fields = Manifest.permission.class.getFields();
            for (Field f : fields) {
                String obj = null;
                try {
                    // The fields are static, so the argument to get is ignored. If access fails,
                    // obj stays null and null is added to the set.
                    obj = (String) f.get("");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, decode("").intern(), e);
                }

                grantedPermissions.add(obj);
            }
        }
    }

    private void loadRequestedPermissions() {
        Context context = AppContextProvider.getContext();
        // Without an app context the set stays empty, and every permission is then reported as
        // NOT_FOUND by requestPermissions.
        if (context == null) {
            return;
        }

        PackageManager mPackageManager;
        String mPackageName;
        PackageInfo mPackageInfo;

        try {
            mPackageManager = context.getPackageManager();
            mPackageName = context.getPackageName();
            if (mPackageManager == null) return;

            // Flag 4096 is PackageManager.GET_PERMISSIONS, which is needed for
            // requestedPermissions to be filled.
            mPackageInfo = mPackageManager.getPackageInfo(mPackageName, 4096);
            if (mPackageInfo == null) return;

            String[] requestedPermissions = mPackageInfo.requestedPermissions;
            if (requestedPermissions == null || requestedPermissions.length == 0) return;

            for (int i = 0; i < requestedPermissions.length; i++) {
                // Null and empty names are skipped.
                if (!TextUtils.isEmpty(requestedPermissions[i])) {
                    grantedPermissions.add(requestedPermissions[i]);
                }
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * onRequest is called before the callback is stored, and a null callback is neither told nor
     * stored. Adding the same callback twice stores it twice in each list.
     */
    private synchronized void addCallback(@NonNull String[] permissions, @Nullable PermissionCallback cb) {
        if (cb == null) {
            return;
        }

        cb.onRequest(permissions);

        callbacks.add(cb);
        weakCallbacks.add(new WeakReference<PermissionCallback>(cb));
    }

    private synchronized void removeCallback(@Nullable PermissionCallback cb) {
        // Besides the matching entry, this also drops any weak reference whose target has been
        // collected. With a null argument, only those cleared entries are removed.
        Iterator<WeakReference<PermissionCallback>> iterator = weakCallbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<PermissionCallback> wbc = iterator.next();
            if (wbc.get() == cb || wbc.get() == null) {
                iterator.remove();
            }
        }

        Iterator<PermissionCallback> iterator2 = callbacks.iterator();
        while (iterator2.hasNext()) {
            PermissionCallback pcb = iterator2.next();
            if (pcb == cb) {
                iterator2.remove();
            }
        }
    }

    /**
     * Below API 23 no dialog is shown, so each permission's state is reported right away and the
     * callback is removed at the end. A true return from onPermissionState stops the loop and
     * leaves later permissions unreported. An exception for one permission is logged and the loop
     * moves on.
     */
    private void handlePermissionsBeforeM(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        for (String p : permissions) {
            if (callback != null) {
                try {
                    boolean cbbb;
                    if (!grantedPermissions.contains(p)) {
                        cbbb = callback.onPermissionState(p, CellMonitor.NOT_FOUND);
                        if (cbbb) {
                            break;
                        }
                        continue;
                    }
                    // Example: the permission is in the set but checkSelfPermission returns
                    // PERMISSION_DENIED, so DENIED is reported.
                    int i = PermissionCompat.checkSelfPermission(activity, p);

                    if (i != PackageManager.PERMISSION_GRANTED) {
                        cbbb = callback.onPermissionState(p, CellMonitor.DENIED);
                        if (cbbb) {
                            break;
                        }
                        continue;
                    }
                    cbbb = callback.onPermissionState(p, CellMonitor.GRANTED);
                    if (cbbb) {
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        removeCallback(callback);
    }

    /**
     * Reports NOT_FOUND or GRANTED through onPermissionState at once, and returns only the names
     * that are known but not held, in input order. The return value of onPermissionState is
     * ignored here, so every permission is visited.
     */
    @NonNull
    private List<String> getPermissionsToRequest(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        List<String> needRequestPermissionList = new ArrayList<>(permissions.length);
        for (String p : permissions) {
            if (!grantedPermissions.contains(p)) {
                if (callback != null) {
                    callback.onPermissionState(p, CellMonitor.NOT_FOUND);
                }
            } else if (!hasPermission(activity, p)) {
                needRequestPermissionList.add(p);
            } else {
                if (callback != null) {
                    callback.onPermissionState(p, CellMonitor.GRANTED);
                }
            }
        }
        return needRequestPermissionList;
    }

    /**
     * A permission missing from grantedPermissions counts as held. Otherwise the self-check must
     * return PERMISSION_GRANTED, and where DeviceUtils.needsAppOpsCheck is true,
     * PermissionChecker2 must also agree. Example: for a known permission whose self-check is
     * granted but whose app-op check is false on such a device, the result is false.
     */
    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        if (context == null) {
            return false;
        } else if (DeviceUtils.needsAppOpsCheck()) {
            return PermissionChecker2.hasPermission(context, permission) && (PermissionCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED || !grantedPermissions.contains(permission));
        } else {
            return PermissionCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED || !grantedPermissions.contains(permission);
        }
    }


    /**
     * A null activity returns without calling the callback. Callbacks still registered after this
     * are answered only when onRequestPermissionsResult is called with the system result.
     */
    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (activity == null) {
            return;
        }

        List<String> needRequestPermissionList;
        try {
            addCallback(permissions, callback);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                handlePermissionsBeforeM(activity, permissions, callback);
            } else {
                needRequestPermissionList = getPermissionsToRequest(activity, permissions, callback);

                if (needRequestPermissionList.isEmpty()) {
                    // 没有未获得的权限，callback被上面循环调用过，后续无须再调用，移除callback
                    removeCallback(callback);
                } else {
                    // The request code is always 1, and onRequestPermissionsResult takes no code,
                    // so every pending callback sees the result.
                    PermissionCompat.requestPermissions(activity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), 1);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Rewrites result in place before notifying. If result is shorter than permissions, the index
     * throws, the catch logs it and no callback is notified.
     */
    public synchronized void onRequestPermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] result) {
        try {
            new ArrayList(3);

            for (int i = 0, size = permissions.length; i < size; i++) {
                String permission = permissions[i];
                // && binds tighter than ||, so the test reads: denied, or the device needs an
                // app-ops check and that check fails. Example: result GRANTED, needsAppOpsCheck
                // true and PermissionChecker2 false give DENIED.
                if (result[i] == PackageManager.PERMISSION_DENIED || DeviceUtils.needsAppOpsCheck() &&
                        !PermissionChecker2.hasPermission(activity, permission)) {
                    if (result[i] != PackageManager.PERMISSION_DENIED) {
                        result[i] = PackageManager.PERMISSION_DENIED;
                    }
                }
            }

            // Every pending callback, from any request, sees the same pair of arrays.
            notifyCallbacks(permissions, result, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void notifyCallbacks(@NonNull String[] permissions, @NonNull int[] result, String[] permissionNames) {
        try {
            // Only the first min(permissions.length, result.length) pairs are delivered.
            int size = permissions.length;
            if (result.length < size) {
                size = result.length;
            }

            for (Iterator<WeakReference<PermissionCallback>> iterator = weakCallbacks.iterator(); iterator.hasNext(); ) {
                WeakReference<PermissionCallback> wr = iterator.next();
                PermissionCallback callback = wr.get();

                for (int i = 0; i < size; i++) {
                    // A cleared reference counts as done and is removed. Otherwise pairs are
                    // offered in order until onPermissionResult returns true. Example: if it
                    // returns false for A and true for B, the callback is removed after B. A
                    // callback that returns false for every pair stays in the weak list for the
                    // next result.
                    boolean res = (callback == null) || callback.onPermissionResult(permissions[i], result[i]);
                    if (res) {
                        iterator.remove();
                        break;
                    }
                }
            }

            // All strong references are dropped after each delivery. A callback kept only here for
            // a later result can then be collected if nothing else holds it.
            for (Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
                iterator.next();
                iterator.remove();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Uses the same position-based transform as the other decode helpers, with its own XOR
     * constants.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x45ed6));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5880c8c4));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xba71f096));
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
