package com.bytedance.sdk.openadsdk.core.permission;

/** Told of a permission request: the asked permissions, each one's state, then each one's result. */
public abstract class PermissionCallback {
    public void onRequest(String[] permissions) {
    }

    /** Returns true when the callback is done with this permission. */
    public abstract boolean onPermissionState(String permission, CellMonitor state);

    /** Returns true when the callback is done with this permission. */
    public boolean onPermissionResult(String permission, int result) {
        return onPermissionState(permission, result == android.content.pm.PackageManager.PERMISSION_GRANTED
                ? CellMonitor.GRANTED : CellMonitor.DENIED);
    }
}
