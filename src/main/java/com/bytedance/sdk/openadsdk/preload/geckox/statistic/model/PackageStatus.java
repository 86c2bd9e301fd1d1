/*
 * Collects, as mutable public fields, the outcome of one channel's update run in two groups. The
 * patch group covers download, check, merge and apply; the full group covers download, check and
 * apply. Each stage has a flag, an end time and error text.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What happened to one channel's update: download, check, merge and apply of the patch and of the
 * full package (times are uptime millis).
 */
public class PackageStatus {
    public String channel;
    public String accessKey;
    public String groupName;
    public String ac;
    /**
     * Boxed, so an id that is not yet known stays null rather than 0.
     */
    public Long id;
    public Long patchId;

    public String patchUrl;
    public long patchDownloadStart;
    public long patchDownloadEnd;
    public boolean patchDownloaded;
    /**
     * Starts empty rather than null, so a failed download attempt can be added directly. The full
     * package list below works the same way.
     */
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> patchFailRecords = new ArrayList<>();
    public boolean patchChecked;
    public long patchVerifyTime;
    public String patchCheckError;
    public boolean patchMerged;
    public long patchMergeTime;
    public long patchActiveCheckEnd;
    public String patchMergeError;
    public boolean patchApplied;
    public long patchApplyEnd;
    public String patchApplyError;

    public String fullUrl;
    public long fullDownloadStart;
    public long fullDownloadEnd;
    public boolean fullDownloaded;
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> fullFailRecords = new ArrayList<>();
    public boolean fullChecked;
    public long fullActiveCheckEnd;
    public String fullCheckError;
    public boolean fullApplied;
    public long fullApplyEnd;
    public String fullApplyError;
}
