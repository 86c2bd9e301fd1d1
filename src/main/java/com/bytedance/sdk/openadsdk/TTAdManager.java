package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** The ad SDK's entry after init: hands out the ad loaders. */
public class TTAdManager {
    /** Address of the ad server (setting: system property ttad.server.url). */
    public static final String SERVER_URL_PROPERTY = "ttad.server.url";

    private final String appId;

    public TTAdManager(String appId) {
        this.appId = appId;
    }

    public TTAdNative createAdNative(Context activity) {
        return new TTAdNativeImpl(activity, appId, serverUrl());
    }

    /** The ad server's address: the setting, or this machine. */
    public static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:9330");
    }
}
