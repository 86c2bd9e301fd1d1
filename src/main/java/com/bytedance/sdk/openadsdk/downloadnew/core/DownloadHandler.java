package com.bytedance.sdk.openadsdk.downloadnew.core;

/** What a click on an ad's download button calls. */
public interface DownloadHandler {
    void performClick();
}
