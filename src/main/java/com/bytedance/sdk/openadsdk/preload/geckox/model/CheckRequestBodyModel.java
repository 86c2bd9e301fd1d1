package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;
import java.util.Map;

/**
 * Body of the check request: common parameters, local versions per access key and channel, the
 * group and target channels asked for per access key, and the caller's custom values.
 */
public class CheckRequestBodyModel {
    private Common common;
    private Map<String, Map<String, LocalChannel>> local;
    private Map<String, Object> deployments;
    private Map<String, Map<String, Object>> custom;

    public void setCommon(Common common) {
        this.common = common;
    }

    public void setLocal(Map<String, Map<String, LocalChannel>> local) {
        this.local = local;
    }

    public void setDeployments(Map<String, Object> deployments) {
        this.deployments = deployments;
    }

    public void setCustom(Map<String, Map<String, Object>> custom) {
        this.custom = custom;
    }

    public static class LocalChannel {
        public long localVersion;
    }

    public static class Group {
        public String groupName;
        public List<TargetChannel> targetChannels;
    }

    public static class TargetChannel {
        public String channelName;

        public TargetChannel(String channelName) {
            this.channelName = channelName;
        }
    }
}
