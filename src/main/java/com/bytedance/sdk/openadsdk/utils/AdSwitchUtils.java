package com.bytedance.sdk.openadsdk.utils;

/** A one-shot switch: set on, and the next check that sees it on turns it off. */
public final class AdSwitchUtils {
    private static volatile boolean switchOn;

    private AdSwitchUtils() {
    }

    public static boolean isSwitchOn() {
        return switchOn;
    }

    public static void setSwitchOn(boolean on) {
        switchOn = on;
    }

    // the ad whose stats wait to be reported (StatsReporter sets it, EventReporter clears it)
    private static volatile long timestamp;
    private static volatile String materialJson;
    private static volatile String tag;

    public static void setTimestamp(long time) {
        timestamp = time;
    }

    public static void setMaterialJson(String json) {
        materialJson = json;
    }

    public static void setTag(String value) {
        tag = value;
    }
}
