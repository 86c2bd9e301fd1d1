package com.bytedance.sdk.openadsdk.proxy;

/** Settings of the video cache's proxy: debug logging and how many rounds a host list is tried. */
public class SdkConfig {
    public static volatile boolean debug;
    public static volatile Integer maxRounds;
}
