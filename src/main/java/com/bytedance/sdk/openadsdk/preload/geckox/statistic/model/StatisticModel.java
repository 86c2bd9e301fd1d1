/*
 * Shapes the statistics upload: shared Common parameters plus a list of PackageStatisticModel
 * entries, one per package event such as a download, an apply or a clean.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;

import java.util.List;

/**
 * The statistics report: common parameters and one record per package event.
 */
public class StatisticModel {
    public Common common;
    public List<PackageStatisticModel> packages;

    public static class PackageStatisticModel {
        public int statsType;
        public String groupName;
        public String accessKey;
        public String channel;
        public String ac;
        public String errCode;
        public String errMsg;
        public String downloadUrl;
        public String logId;
        public Long id;
        public Long patchId;
        /**
         * The boxed fields stay null when a record has no such value, while the primitive ones
         * default to 0.
         */
        public Long activeCheckDuration;
        public Long applyDuration;
        public Integer downloadRetryTimes;
        public long downloadDuration;
        public List<DownloadFailRecords> downloadFailRecords;
        public int cleanType;
        public int cleanStrategy;
        public long cleanDuration;

        /**
         * One failed download attempt: the URL that was tried and the reason it failed.
         */
        public static class DownloadFailRecords {
            public String url;
            public String reason;

            public DownloadFailRecords(String url, String reason) {
                this.url = url;
                this.reason = reason;
            }
        }
    }
}
