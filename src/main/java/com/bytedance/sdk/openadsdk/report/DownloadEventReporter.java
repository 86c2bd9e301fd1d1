package com.bytedance.sdk.openadsdk.report;

import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Arrays;

/** Reports the download flow's own events (here: the answer to a permission request). */
public class DownloadEventReporter {
    private static final DownloadEventReporter INSTANCE = new DownloadEventReporter();

    public static DownloadEventReporter getInstance() {
        return INSTANCE;
    }

    public void reportPermissionResult(boolean granted, String[] permissions) {
        Logger.info(Logger.TAG, "permission " + (granted ? "granted: " : "denied: ") + Arrays.toString(permissions));
    }
}
