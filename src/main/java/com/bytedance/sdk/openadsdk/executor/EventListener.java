/*
 * Callback for the SDK thread pool's metrics: action statistics and report information, each as
 * one object.
 */
package com.bytedance.sdk.openadsdk.executor;

import com.bytedance.sdk.openadsdk.executor.stats.ActionStats;
import com.bytedance.sdk.openadsdk.executor.stats.ReportInfo;

/** Receives the thread pool's metrics. */
public interface EventListener {
    void onActionStats(ActionStats stats);

    void onReportInfo(ReportInfo info);
}
