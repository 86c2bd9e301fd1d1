package com.bytedance.sdk.openadsdk.core.nativeexpress;

/** Asked to put a native fallback view into an express view whose template failed; true when it did. */
public interface BackupListener {
    boolean onBackup(NativeExpressView view, int errorCode);
}
