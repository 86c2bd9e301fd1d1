/*
 * Holds one process-wide instance, created by the first init call, whose activity tracker and
 * battery monitor are made once and shared by every collector it builds. createReport picks the
 * collector class from the error type and returns that collector's filled report.
 */
package com.bytedance.tea.crash.storage.monitor;

import android.content.Context;

import app.crash.ErrorType;
import app.crash2.ReportBuilder;
import app.monitor.timing.report.BaseCollector;
import app.monitor.timing.report.CrashReportCollector;
import app.monitor.timing.report.DeprecatedCollector;
import app.monitor.timing.report.EventCollector;

/**
 * Assembles a report: the collector of its type adds the common fields
 * (activities, battery, device, params).
 */
public final class CrashStore {

    private static volatile CrashStore instance;
    private final Context context;
    private final ActivityTracker activityTracker;
    private final BatteryLevelMonitor batteryMonitor;

    private CrashStore(Context context) {
        this.context = context;
        this.activityTracker = new ActivityTracker(context);
        this.batteryMonitor = new BatteryLevelMonitor(context);
    }

    /**
     * Later calls keep the first context, and getInstance returns null until init has run.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CrashStore(context);
        }
    }

    public static CrashStore getInstance() {
        return instance;
    }

    public ReportBuilder createReport(ErrorType type, ReportBuilder report) {
        // A null type leaves the report as it was passed in.
        if (type == null) {
            return report;
        }
        BaseCollector collector;
        // The four crash types share one collector, ANR and EVENT share another, and any other
        // type falls back to DeprecatedCollector.
        switch (type) {
            case JAVA:
            case JAVA_CRASH:
            case OOM:
            case CRASH:
                collector = new CrashReportCollector(context, activityTracker, batteryMonitor);
                break;
            case ANR:
            case EVENT:
                collector = new EventCollector(context, activityTracker, batteryMonitor);
                break;
            default:
                collector = new DeprecatedCollector(context, activityTracker, batteryMonitor);
        }
        return collector.fillReport(report);
    }
}
