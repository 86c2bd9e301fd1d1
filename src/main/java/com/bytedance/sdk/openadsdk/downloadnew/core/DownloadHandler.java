package com.bytedance.sdk.openadsdk.downloadnew.core;

/** Starts (or continues) the app download of a clicked download ad. */
public interface DownloadHandler {
    void performClick();
}
