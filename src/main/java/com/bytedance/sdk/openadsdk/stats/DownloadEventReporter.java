package com.bytedance.sdk.openadsdk.stats;

import com.bytedance.sdk.openadsdk.stats.payload.ReportBuilder;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Arrays;

/** Receives the SDK's status reports (template cache updates, ...) and logs each as its JSON. */
public class DownloadEventReporter {
    private static final DownloadEventReporter INSTANCE = new DownloadEventReporter();

    public static DownloadEventReporter getInstance() {
        return INSTANCE;
    }

    public void report(ReportBuilder builder) {
        if (builder != null) {
            Logger.debug(Logger.TAG, "report " + builder.toJson());
        }
    }

    /** The answer to a permission request the download flow made. */
    public void reportPermissionResult(boolean granted, String[] permissions) {
        Logger.info(Logger.TAG, "permission " + (granted ? "granted: " : "denied: ") + Arrays.toString(permissions));
    }

    /** Reports are handed on as they come: nothing is held back to send. */
    public void flush() {
    }
}
