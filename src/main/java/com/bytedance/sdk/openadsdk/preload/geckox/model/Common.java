/*
 * Holds the app, device and user fields sent with check requests and statistics reports.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import android.os.Build;

/**
 * The common parameters of a check request and of a statistics report.
 */
public class Common {
    public long appId;
    public String appVersion;
    public String deviceId;
    public String appName;
    public String ac;
    public String region;
    public String uid;
    public String sdkVersion = "1.0";
    public int os = 0;
    /**
     * sdkVersion, os and deviceModel are not constructor parameters; deviceModel is read from the
     * build info when the object is made.
     */
    public String deviceModel = Build.MODEL;

    public Common(long appId, String appVersion, String deviceId, String appName, String ac, String region, String uid) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.appName = appName;
        this.ac = ac;
        this.region = region;
        this.uid = uid;
    }
}
